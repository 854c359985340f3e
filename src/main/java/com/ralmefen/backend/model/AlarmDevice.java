/*
 * Models an alarm-capable device whose alarm and armed flags are read from the properties object.
 * isAlarm reports the alarm flag, getBreachTime the lastBreached time in milliseconds.
 */
package com.ralmefen.backend.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralmefen.backend.helpers.JsonUtils;

public class AlarmDevice extends DeviceBase implements Tagged {

    private boolean pendingToggle = false;
    private Boolean alarm;
    private Boolean armed;

    @Override
    public boolean isAlarm() {
        // This unboxes alarm, so parseProperties or setAlarm must have set a non-null value first.
        return alarm;
    }

    @Override
    public void parseProperties(JSONObject results) throws JSONException {
        // Only alarm and armed are read; the parent's parsing is not called.
        JSONObject properties = results.getJSONObject("properties");
        setAlarm(JsonUtils.getBoolean("alarm", properties));
        setArmed(JsonUtils.getBoolean("armed", properties));
    }

    public long getBreachTime() {
        return toLong(propertiesJson.opt("lastBreached")) * 1000;
    }

    public void setArmed(Boolean armed) {
        this.armed = armed;
    }

    public void setAlarm(Boolean alarm) {
        this.alarm = alarm;
    }
}
