/*
 * The schedule stage a heating zone is in and the one that follows it.
 */
package com.ralmefen.backend.model.heating_zone;

import android.content.Context;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.ControllerInfo;

public class ScheduleStagePair {

    /**
     * One stage of a day: its name, when it starts and its temperature; it ends where the next
     * stage starts.
     */
    public static class Stage {
        final int nameRes;
        final int hour;
        final int minute;
        final double temperature;
        Stage next;

        Stage(int nameRes, int hour, int minute, double temperature) {
            this.nameRes = nameRes;
            this.hour = hour;
            this.minute = minute;
            this.temperature = temperature;
        }

        int startMinute() {
            return hour * 60 + minute;
        }

        public String getTemperature() {
            return ControllerInfo.getOneDecimalFormat().format(temperature) + ControllerInfo.getTemperatureUnitLabel();
        }

        public String getText() {
            return BaseApplication.getContext().getString(nameRes);
        }

        /**
         * The time of day the stage ends, as HH:mm.
         */
        public String getEndText(Context context) {
            return String.format("%02d:%02d", next.hour, next.minute);
        }
    }

    private final Stage current;
    private final Stage next;

    public ScheduleStagePair(Stage current, Stage next) {
        this.current = current;
        this.next = next;
        current.next = next;
    }

    public Stage getCurrent() {
        return current;
    }

    public Stage getNext() {
        return next;
    }
}
