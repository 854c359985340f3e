/*
 * What the time button of the thermostat screen says: the time left of a running manual setting
 * (TIME), that the setting holds until changed (HOLD), or nothing (NONE).
 */
package com.ralmefen.backend.presenters.thermostat;

import android.content.res.Resources;

import com.ralmefen.backend.R;
import com.ralmefen.backend.helpers.time.ChangeNotifier;

public class ThermostatTimeInfo {

    public enum Type {
        TIME, HOLD, NONE
    }

    private final Type type;
    private final long endTime;

    public ThermostatTimeInfo(Type type, long endTime) {
        this.type = type;
        this.endTime = endTime;
    }

    public Type getType() {
        return type;
    }

    /**
     * The time left until the end time (seconds), as h:mm.
     */
    public String getText(Resources resources) {
        return resources.getString(R.string.thermostat_time_left, ChangeNotifier.formatDuration(endTime - ChangeNotifier.now(), false));
    }
}
