/*
 * Selection item for a timestamp, shown as a time of day. toString takes the hours and minutes out
 * of the timestamp through ChangeNotifier and formats them as today at that time. The raw value
 * stays available through getTimestamp.
 */
package com.ralmefen.backend.customViews.dialogSelection;

import com.ralmefen.backend.helpers.DateFormatter;
import com.ralmefen.backend.helpers.time.ChangeNotifier;

public class TimestampItem implements SelectionItem {
    private long timestamp;

    public TimestampItem(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override public String toString() {
        int hours = (int)ChangeNotifier.extractHours(timestamp);
        int minutes = (int)ChangeNotifier.extractMinutes(timestamp);
        return DateFormatter.todayAt(hours, minutes).getTimeString();
    }

    public long getTimestamp() {
        return timestamp;
    }
}
