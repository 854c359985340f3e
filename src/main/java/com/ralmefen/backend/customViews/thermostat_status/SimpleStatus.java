/*
 * A thermostat status without an end time, such as hold or vacation.
 */
package com.ralmefen.backend.customViews.thermostat_status;

import android.content.res.Resources;

public class SimpleStatus extends ThermostatStatus {
    private final Type type;

    public SimpleStatus(Type type) {
        this.type = type;
    }

    @Override
    public Description getDescription(Resources resources) {
        return new Description(label(resources, type), type.iconRes);
    }
}
