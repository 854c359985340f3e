/*
 * Describes one alarm partition read from a JSON array: its id and name, plus the ids of the
 * devices used to arm it, to report its arm state and to report its alarm state. parseList walks
 * the array in order and builds one instance per element, keeping the array's order.
 */
package com.ralmefen.backend.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralmefen.backend.helpers.JsonUtils;

public class ArmDeviceInfo implements Tagged {

    private Integer id;
    private String name;
    private boolean loaded = false;
    private Integer armDeviceId;
    private Integer armStateDeviceId;
    private Integer alarmStateDeviceId;

    public ArmDeviceInfo(Integer id, String name, Integer armDeviceId, Integer armStateDeviceId, Integer alarmStateDeviceId) {
        this.id = id;
        this.name = name;
        this.armDeviceId = armDeviceId;
        this.armStateDeviceId = armStateDeviceId;
        this.alarmStateDeviceId = alarmStateDeviceId;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Each element needs an integer id, a string name and a properties object; otherwise a
     * JSONException aborts the whole parse. The three device ids go through JsonUtils.getInteger
     * and are stored exactly as it returns them. An empty array gives an empty list.
     */
    public static ArrayList<ArmDeviceInfo> parseList(JSONArray arrays) throws JSONException {
        ArrayList<ArmDeviceInfo> list = new ArrayList<ArmDeviceInfo>();
        for (int i = 0; i < arrays.length(); i++) {
            // This is a direct cast, so a non-object element throws ClassCastException rather than
            // JSONException.
            JSONObject partitionsJson = (JSONObject) arrays.get(i);
            JSONObject properties = partitionsJson.getJSONObject("properties");
            Integer armDeviceId = JsonUtils.getInteger("armDeviceID", properties);
            Integer armStateDeviceId = JsonUtils.getInteger("armStateDeviceID", properties);
            Integer alarmStateDeviceId = JsonUtils.getInteger("alarmStateDeviceID", properties);
            list.add(new ArmDeviceInfo(partitionsJson.getInt("id"), partitionsJson.getString("name"), armDeviceId, armStateDeviceId, alarmStateDeviceId));
        }
        return list;
    }

    public Integer getArmDeviceId() {
        return armDeviceId;
    }

    public Integer getArmStateDeviceId() {
        return armStateDeviceId;
    }

    public Integer getAlarmStateDeviceId() {
        return alarmStateDeviceId;
    }

}
