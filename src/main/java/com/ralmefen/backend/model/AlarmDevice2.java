/*
 * A device of the alarm system: a sensor or partition that can be armed. Besides the armed and
 * alarm flags it reads the times the HC keeps for it, all in seconds: lastBreached, armTime and
 * alarmTime (when a pending arm or alarm will happen, 0 when none) and armedSince. A device that
 * carries no "armed" property can't be armed, and a muted one is left out of the alarm.
 * properties.conditionStates lists the arm conditions the HC keeps for it ("conditionStates":
 * [{"conditionId":41,"state":"open"}]), one per condition device. It is an item the arm/disarm
 * selector picks.
 */
package com.ralmefen.backend.model;

import android.content.res.Resources;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.helpers.AlarmController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class AlarmDevice2 extends AlarmDevice implements AlarmController.ControlItem {

    public static class State {
        public Integer conditionId;
        public String state;
    }

    public static class ArmProperties {
        public final ArrayList<State> conditionStates = new ArrayList<>();
    }

    public final ArmProperties properties = new ArmProperties();

    @Override
    public void parseProperties(JSONObject results) throws JSONException {
        super.parseProperties(results);
        properties.conditionStates.clear();
        JSONArray conditions = results.getJSONObject("properties").optJSONArray("conditionStates");
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            State condition = new State();
            condition.conditionId = conditions.getJSONObject(i).getInt("conditionId");
            condition.state = conditions.getJSONObject(i).optString("state", "");
            properties.conditionStates.add(condition);
        }
    }

    public boolean isArmed() {
        return toBoolean(propertiesJson.opt("armed"));
    }

    public boolean isAlarmOn() {
        return toBoolean(propertiesJson.opt("alarm"));
    }

    @Override
    public boolean isArmable() {
        return hasProperty("armed");
    }

    public boolean isMuted() {
        return toBoolean(propertiesJson.opt("muted"));
    }

    /**
     * A tampered device is flagged in the alarm summaries.
     */
    public boolean isFlagged() {
        return toBoolean(propertiesJson.opt("tamper"));
    }

    public boolean isSelectable() {
        return isArmable() && !isDead();
    }

    /**
     * Arms or disarms the device.
     */
    @Override
    public void setActive(boolean armed) {
        send("setArmed", armed ? "1" : "0");
    }

    public Long getArmTime() {
        return toLong(propertiesJson.opt("armTime"));
    }

    public long getArmTimeTimestamp() {
        return getArmTime();
    }

    public Long getAlarmTime() {
        return toLong(propertiesJson.opt("alarmTime"));
    }

    public long getAlarmTimeTimestamp() {
        return getAlarmTime();
    }

    public long getLastBreached() {
        return toLong(propertiesJson.opt("lastBreached"));
    }

    public long getLastTime() {
        return getLastBreached();
    }

    public long getStartTime() {
        return toLong(propertiesJson.opt("armedSince"));
    }

    public String getArmConfig() {
        return getString("armConfig");
    }

    public Integer getIconType() {
        return getIconId();
    }

    @Override
    public String getDescription(Resources resources) {
        return resources.getString(isArmed() ? AppResources.StringRes.armed : AppResources.StringRes.disarmed);
    }
}
