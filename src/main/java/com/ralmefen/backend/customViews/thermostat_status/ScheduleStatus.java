/*
 * The thermostat follows its schedule; the current schedule step lasts until the given time
 * (seconds since the epoch).
 */
package com.ralmefen.backend.customViews.thermostat_status;

import android.content.res.Resources;

public class ScheduleStatus extends ThermostatStatus {
    private final long scheduleTime;

    public ScheduleStatus(long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    @Override
    public Description getDescription(Resources resources) {
        return new Description(label(resources, Type.SCHEDULE) + " " + until(resources, scheduleTime), Type.SCHEDULE.iconRes);
    }
}
