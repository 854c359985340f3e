/*
 * The HC's own thermostat head. "setpointLevel" is its dial position: 0 is off, 31 is full heat and
 * the levels between are temperatures. "scheduleState" says what drives it, and "scheduleTime" is
 * when the schedule takes over again (seconds). Its options add OFF and MAX around the temperatures.
 */
package com.ralmefen.backend.model.thermostat;

import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;

import java.util.List;

public class RalmefenThermostat extends Thermostat {

    public enum ScheduleState {
        SCHEDULE, TIME_SETTING, SCHEDULE_TIME_SETTING, HOLD, SCHEDULE_MANUAL, SCHEDULE_VACATION
    }

    public static final int LEVEL_OFF = 0;
    public static final int LEVEL_MAX = 31;

    public Integer getSetpointLevel() {
        return (int) number("setpointLevel");
    }

    /**
     * SCHEDULE when the HC reports no known state.
     */
    public ScheduleState getScheduleState() {
        try {
            return ScheduleState.valueOf(getString("scheduleState"));
        } catch (IllegalArgumentException e) {
            return ScheduleState.SCHEDULE;
        }
    }

    public long getScheduleTime() {
        return (long) number("scheduleTime");
    }

    public boolean isHold() {
        return getScheduleState() == ScheduleState.HOLD;
    }

    public boolean isScheduleManual() {
        return getScheduleState() == ScheduleState.SCHEDULE_MANUAL;
    }

    @Override
    public List<SelectionItem> getTemperatureOptions() {
        List<SelectionItem> options = super.getTemperatureOptions();
        options.add(0, new NumericItem(NumericItem.SpecialValue.OFF));
        options.add(new NumericItem(NumericItem.SpecialValue.MAX));
        return options;
    }

    @Override
    public int getTemperaturePosition() {
        if (getSetpointLevel() == LEVEL_OFF)
            return 0;
        if (getSetpointLevel() == LEVEL_MAX)
            return getTemperatureOptions().size() - 1;
        return super.getTemperaturePosition();
    }
}
