/*
 * The change text of a schedule thermostat event. A "value" event is a measured temperature
 * change, shown as old and new temperature with the device's current setpoint after them; any
 * other property is a setpoint change, where level 0 reads "OFF" and 31 reads "MAX".
 */
package com.ralmefen.backend.customViews.thermostat_status;

import android.content.res.Resources;

import com.ralmefen.backend.R;

import java.text.DecimalFormat;

public class ThermostatStatusText {
    private static final int SETPOINT_OFF = 0;
    private static final int SETPOINT_MAX = 31;

    private final String property;
    private final Number setpoint;
    private final String separator;
    private final Double value;
    private final Double secondaryValue;
    private Resources resources;

    public ThermostatStatusText(String property, Number setpoint, String separator, Double value, Double secondaryValue) {
        this.property = property;
        this.setpoint = setpoint;
        this.separator = separator;
        this.value = value;
        this.secondaryValue = secondaryValue;
    }

    public ThermostatStatusText withResources(Resources resources) {
        this.resources = resources;
        return this;
    }

    public String toText() {
        if ("value".equals(property)) {
            String text = temperature(value) + separator + temperature(secondaryValue);
            if (setpoint != null) {
                text += " (" + resources.getString(R.string.thermostat_setpoint) + " " + setpointText(setpoint.doubleValue()) + ")";
            }
            return text;
        }
        return setpointText(value) + separator + setpointText(secondaryValue);
    }

    private String setpointText(Double level) {
        if (level == null) return "-";
        long rounded = Math.round(level);
        if (rounded == SETPOINT_OFF) return "OFF";
        if (rounded == SETPOINT_MAX) return "MAX";
        return temperature(level);
    }

    private static String temperature(Double level) {
        if (level == null) return "-";
        return new DecimalFormat("0.#").format(level) + "°";
    }
}
