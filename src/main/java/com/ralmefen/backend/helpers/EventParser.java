/*
 * Turns the event history JSON into event model objects and prunes them. parseEvents reads an
 * array of event objects and picks a subclass for each from the device found in HomeCenterState.
 * It fills the common fields, then treats the entry either as a property change with old and new
 * values or as a device event carrying its own JSON. Icons come from the entry's icon object or
 * from the event's data object. filterRemovedDevices later drops device events whose device is no
 * longer known, and getRoomQuery builds the room filter for a query string.
 */
package com.ralmefen.backend.helpers;

import static com.ralmefen.backend.app.BaseApplication.logCustom;
import static com.ralmefen.backend.app.BaseApplication.logDebug;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.backend.model.ButtonAction;
import com.ralmefen.backend.model.ChangeEvent;
import com.ralmefen.backend.model.DirectionAction;
import com.ralmefen.backend.model.DoorLockEvent;
import com.ralmefen.backend.model.KeyfobLabel;
import com.ralmefen.backend.model.SecurityEvent;
import com.ralmefen.backend.model.SensorEvent;
import com.ralmefen.backend.model.Device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParser {
    /**
     * A room id of 5 gives &roomID=5; null or empty gives an empty string, so no room filter is
     * added.
     */
    public static String getRoomQuery(String lastRoomId) {
        if (lastRoomId==null || lastRoomId.equals(""))
            return "";
        else
            return "&roomID="+lastRoomId;
    }

    /**
     * Removes entries in place through the iterator and returns the same list. Only DEVICE events
     * are checked; events of other types are always kept.
     */
    public static List<BaseEvent> filterRemovedDevices(List<BaseEvent> events) {
        logDebug("start items.size(): " + events.size());
        Iterator<BaseEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            BaseEvent baseEvent = iterator.next();
            if (baseEvent.type == BaseEvent.EventType.DEVICE) {
                Device device = HomeCenterState.getInstance().getPluginsById().get(baseEvent.deviceId);
                if (device == null) {
                    iterator.remove();
                    continue;
                }
            } else
                logDebug("type: " + baseEvent.extra);
        }
        logDebug("stop items.size(): " + events.size());
        return events;
    }

    public static List<BaseEvent> parseEvents(String response) {
        List<BaseEvent> events = new ArrayList<>();
        try {
            // The whole loop shares one try, so the first malformed entry ends parsing and the
            // events already added are returned. Invalid JSON returns an empty list.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonEvent = array.getJSONObject(i);
                // The device is null when its id is not in the plugins map; createEvent then
                // returns a plain BaseEvent.
                Device dev = HomeCenterState.getInstance().getPluginsById().get(jsonEvent.getInt("deviceID"));
                BaseEvent baseEvent = createEvent(dev, jsonEvent);
                // The event id is stored as priority.
                baseEvent.priority = jsonEvent.getInt("id");
                baseEvent.extra = jsonEvent.getString("type");
                baseEvent.timestamp = jsonEvent.getLong("timestamp");
                baseEvent.deviceId = jsonEvent.getInt("deviceID");
                baseEvent.deviceType = jsonEvent.getString("deviceType");

                logCustom("event", jsonEvent.toString());
                // An entry without an event object is treated as a property change even if its
                // type is something else. In that case propertyName, oldValue and newValue must
                // all be present, or parsing stops.
                if (baseEvent.extra.equals("DEVICE_PROPERTY_CHANGED") || jsonEvent.optJSONObject("event") == null) {
                    baseEvent.type = BaseEvent.EventType.DEVICE;
                    baseEvent.property = jsonEvent.getString("propertyName");
                    baseEvent.setValue(jsonEvent.getDouble("oldValue"));
                    baseEvent.setSecondaryValue(jsonEvent.getDouble("newValue"));
                    applyIcon(jsonEvent, baseEvent);
                    logCustom("event device", "property event");
                } else if (baseEvent.extra.equals("DEVICE_EVENT")) {
                    baseEvent.type = BaseEvent.EventType.DEVICE;
                    baseEvent.setJson(jsonEvent.getJSONObject("event"));
                    applyEventIcon(baseEvent);
                    logCustom("event device", baseEvent.json.toString());
                    logCustom("event device", baseEvent.json.getString("type"));
                    baseEvent.property = "";
                }
                events.add(baseEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return events;
    }

    /**
     * Checks run in order and the first match wins, so a device that is both a sensor and a
     * security device becomes a SensorEvent.
     */
    private static BaseEvent createEvent(Device dev,JSONObject jsonEvent) {
        if (dev != null && Device.isSensorType(dev.getType())) {
            return new SensorEvent();
        } else if (dev != null && Device.isDirectionType(dev.getType())) {
            return new DirectionAction();
        } else if (dev != null && Device.isKeyfobType(dev.getType())) {
            return new KeyfobLabel();
        } else if (dev != null && Device.isButtonType(dev.getType())) {
            return new ButtonAction();
        } else if (dev != null && Device.isChangeType(dev.getType(), dev.getBaseType())) {
            return new ChangeEvent();
        } else if (dev != null && dev.isSecurityDevice()) {
            // Security devices yield DoorLockEvent for DEVICE_EVENT entries and SecurityEvent for
            // anything else.
            String s = jsonEvent.optString("type", "");
            if (s.equals("DEVICE_EVENT"))
                return new DoorLockEvent();
            else
                return new SecurityEvent();
        } else {
            return new BaseEvent();
        }
    }

    private static void applyIcon(JSONObject jsonEvent, BaseEvent baseEvent) {
        JSONObject json = jsonEvent.optJSONObject("icon");
        if (json != null) {
            baseEvent.icon = CustomIcon.fromJson(json);
        }
    }

    /**
     * Skipped for the event device type. For other types the event JSON must contain a data
     * object, or the JSONException ends parsing back in parseEvents.
     */
    private static void applyEventIcon(BaseEvent event) throws JSONException {
        if (!event.deviceType.equals(Device.EVENT_DEVICE_TYPE)) {
            JSONObject data = event.json.getJSONObject("data");
            if (data.has("icon")) {
                event.icon = CustomIcon.fromJson(data.getJSONObject("icon"));
            }
        }
    }
}
