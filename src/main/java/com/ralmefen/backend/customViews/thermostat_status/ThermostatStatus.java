/*
 * What a schedule thermostat is doing: following its schedule, in a manual override, on hold or in
 * vacation mode, with the end time where there is one. getDescription turns it into the label and
 * icon shown by RalmefenThermostatStatus and the thermostat dialog.
 */
package com.ralmefen.backend.customViews.thermostat_status;

import android.content.res.Resources;

import com.ralmefen.backend.R;

import java.text.DateFormat;
import java.util.Date;

public abstract class ThermostatStatus {

    public enum Type {
        SCHEDULE(R.string.thermostat_status_schedule, R.drawable.thermostat_status_schedule),
        MANUAL(R.string.thermostat_status_manual, R.drawable.thermostat_status_manual),
        HOLD(R.string.hold, R.drawable.thermostat_status_hold),
        VACATION(R.string.thermostat_status_vacation, R.drawable.thermostat_status_vacation);

        final int labelRes;
        final int iconRes;

        Type(int labelRes, int iconRes) {
            this.labelRes = labelRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * The text and icon of a status.
     */
    public static class Description {
        private final String label;
        private final int iconRes;

        public Description(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        public String getLabel() {
            return label;
        }

        public int getIconRes() {
            return iconRes;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public abstract Description getDescription(Resources resources);

    protected static String label(Resources resources, Type type) {
        return resources.getString(type.labelRes);
    }

    /**
     * "until hh:mm" for an end time given in seconds since the epoch, as the HC sends it.
     */
    protected static String until(Resources resources, long endTimeSeconds) {
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(endTimeSeconds * 1000L));
        return resources.getString(R.string.thermostat_status_until, time);
    }
}
