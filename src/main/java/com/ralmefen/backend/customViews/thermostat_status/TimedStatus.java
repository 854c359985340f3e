/*
 * A thermostat status that lasts until a given time (seconds since the epoch), such as a manual
 * override.
 */
package com.ralmefen.backend.customViews.thermostat_status;

import android.content.res.Resources;

public class TimedStatus extends ThermostatStatus {
    private final Type type;
    private final long endTime;

    public TimedStatus(Type type, long endTime) {
        this.type = type;
        this.endTime = endTime;
    }

    @Override
    public Description getDescription(Resources resources) {
        return new Description(label(resources, type) + " " + until(resources, endTime), type.iconRes);
    }
}
