/*
 * Models an alarm-capable device whose alarm and armed flags are read from the properties object.
 * isAlarm reports the alarm flag. properties.conditionStates lists the arm conditions the HC keeps
 * for the device, one per condition device id.
 */
package com.ralmefen.backend.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import com.ralmefen.backend.helpers.JsonUtils;

public class AlarmDevice extends DeviceBase implements Tagged {

    private boolean pendingToggle = false;
    private Boolean alarm;
    private Boolean armed;
    public final ArmProperties properties = new ArmProperties();

    public static class ArmProperties {
        public ArrayList<ConditionState> conditionStates = new ArrayList<ConditionState>();
    }

    public static class ConditionState {
        public Integer conditionId;
        public String state;
    }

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
        this.properties.conditionStates.clear();
        JSONArray conditions = properties.optJSONArray("conditionStates");
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            ConditionState condition = new ConditionState();
            condition.conditionId = conditions.getJSONObject(i).getInt("conditionId");
            condition.state = conditions.getJSONObject(i).optString("state", "");
            this.properties.conditionStates.add(condition);
        }
    }

    public void setArmed(Boolean armed) {
        this.armed = armed;
    }

    public void setAlarm(Boolean alarm) {
        this.alarm = alarm;
    }
}
