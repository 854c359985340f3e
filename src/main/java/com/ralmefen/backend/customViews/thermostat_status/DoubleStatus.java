/*
 * Two statuses at once until a given time (seconds since the epoch), such as a manual override on
 * top of the schedule; the icon is the one of the second, the one that ends.
 */
package com.ralmefen.backend.customViews.thermostat_status;

import android.content.res.Resources;

public class DoubleStatus extends ThermostatStatus {
    private final Type first;
    private final Type second;
    private final long endTime;

    public DoubleStatus(Type first, Type second, long endTime) {
        this.first = first;
        this.second = second;
        this.endTime = endTime;
    }

    @Override
    public Description getDescription(Resources resources) {
        return new Description(label(resources, first) + " + " + label(resources, second) + " " + until(resources, endTime), second.iconRes);
    }
}
