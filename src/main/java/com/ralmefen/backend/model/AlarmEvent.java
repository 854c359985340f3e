/*
 * One alarm log entry whose type decides how getDescription builds its text from HomeCenterState
 * lookups and string resources; getTimeText formats the timestamp, which is in seconds.
 */
package com.ralmefen.backend.model;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.customViews.BaseListAdapter;
import com.ralmefen.backend.helpers.DateFormatter;

public class AlarmEvent implements BaseListAdapter.ListItem {
    public enum EventType { SCENE, DEVICE, START, STOP }
    public EventType type;
    public Integer objectId;
    public String property;
    public Boolean value;
    public Long timestamp;

    @Override
    public String getDescription(BaseApplication app) {
        // SCENE takes its name from getEntriesById and DEVICE from getPluginsById, while START and
        // STOP use fixed strings. A device that is not found leaves the text empty.
        String desc = "";
        switch (type) {
            case SCENE:
                if (HomeCenterState.getInstance().getEntriesById().get(objectId) != null) {
                    desc = HomeCenterState.getInstance().getEntriesById().get(objectId).getName();
                }
                break;
            case DEVICE:
                Device device = HomeCenterState.getInstance().getPluginsById().get(objectId);
                if (device != null) {
                    String statusString = null;
                    // Only armed and ralmefenAlarm have mapped status texts: armed true gives the
                    // armed string, and ralmefenAlarm true gives the breached string.
                    if (property.equals("armed")) {
                        statusString = value ? app.getResources().getString(AppResources.StringRes.armed) : app.getResources().getString(AppResources.StringRes.disarmed);
                    } else if (property.equals("ralmefenAlarm")) {
                        statusString = value ? app.getResources().getString(AppResources.StringRes.breached) : app.getResources().getString(AppResources.StringRes.safe);
                    }
                    // The format is name: status (room), where the room name is looked up in
                    // getGroupsById by the device's room id and left out when no group matches.
                    desc = device.getName() + ": " + statusString;
                    if (HomeCenterState.getInstance().getGroupsById().get(device.getRoomId()) != null) {
                        desc += " (" + HomeCenterState.getInstance().getGroupsById().get(device.getRoomId()).getName() + ")";
                    }
                }
                break;
            case START:
                desc = app.getResources().getString(AppResources.StringRes.alarm_start);
                break;
            case STOP:
                desc = app.getResources().getString(AppResources.StringRes.alarm_stop);
                break;
        }
        return desc;
    }

    @Override
    public String toString() {
        // Debug form: id, type, property, value and the time with seconds.
        return objectId + " " + type.name() + " " + property + " " + value + " " + getTimeText();
    }

    @Override
    public String getTimeText() {
        // timestamp is passed to DateFormatter.fromSeconds, so it holds seconds.
        return DateFormatter.fromSeconds(timestamp).getTimeWithSeconds();
    }
}
