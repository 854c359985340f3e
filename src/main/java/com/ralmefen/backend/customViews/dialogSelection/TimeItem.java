/*
 * Selection item for a time value or for one of two special choices, HOLD and RETURN, each
 * labelled by a string resource. toString shows the special label, or the time formatted by
 * ChangeNotifier. That time can be followed, in brackets, by the clock time reached when the value
 * is added to ChangeNotifier's current time. getOffsetTime returns that same sum, or null for
 * special items, and equals compares time, special and the duration flag.
 */
package com.ralmefen.backend.customViews.dialogSelection;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.DateFormatter;
import com.ralmefen.backend.helpers.time.ChangeNotifier;

public class TimeItem implements SelectionItem {

    public enum SpecialTime {
        HOLD(AppResources.StringRes.hold),
        RETURN(AppResources.StringRes.thermostat_return);

        private final int labelResId;

        SpecialTime(int labelResId) {
            this.labelResId = labelResId;
        }

        public int getLabelResId() {
            return labelResId;
        }
    }

    private Long time;
    private SpecialTime special;
    /**
     * Set only by the two-argument constructor. It controls the bracketed suffix in toString and
     * takes part in equals.
     */
    private boolean withDuration = false;

    public TimeItem(Long time, boolean withDuration) {
        this.time = time;
        this.withDuration = withDuration;
    }

    public TimeItem(Long time) {
        this.time = time;
    }

    public TimeItem(SpecialTime special) {
        this.special = special;
    }

    public SpecialTime getSpecial() {
        return special;
    }

    @Override public String toString() {
        if (special != null) {
            return BaseApplication.getContext().getResources().getString(special.getLabelResId());
        } else {
            if (withDuration) {
                // The offset plus time is read as seconds by DateFormatter.fromSeconds, so time is
                // treated as a seconds value added to the offset.
                return ChangeNotifier.formatDuration(time, false) + "(" + DateFormatter.fromSeconds(ChangeNotifier.now() + time).getTimeString() + ")";
            } else {
                return ChangeNotifier.formatDuration(time, false);
            }
        }
    }

    public Long getOffsetTime() {
        // Special items have no time, so null is returned instead of unboxing the null time field.
        if (hasSpecial()) return null;
        else return ChangeNotifier.now() + time;
    }

    public boolean hasSpecial() {
        return special != null;
    }

    public Long getTimeOrZero() {
        // Special items have a null time, which reads here as 0.
        return time == null ? 0 : time;
    }

    /**
     * Items are equal when the duration flag, the time (compared null-safely) and the special
     * value all match. TimeItem(60L) and TimeItem(60L, false) are equal, which lets indexOf find
     * such items in a picker's list.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeItem timeItem = (TimeItem)o;

        if (withDuration != timeItem.withDuration) return false;
        if (time != null ? !time.equals(timeItem.time) : timeItem.time != null) return false;
        return special == timeItem.special;

    }
}
