/*
 * A heating zone of the HC's heating panel: a group of rooms heated after one weekly schedule,
 * {"id":1,"name":"Ground floor","properties":{...}} with the properties described in
 * HeatingZoneProperties. A manual setting is running while its end time lies ahead; a vacation
 * setting while its temperature is not 0.
 */
package com.ralmefen.backend.model.heating_zone;

import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.model.heating_zone.heating_zone_properties.HeatingZoneProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class HeatingZone implements CallbackContracts.Marker {

    public enum HeatingZoneMode {
        MANUAL, VACATION
    }

    private int id;
    private String name;
    private HeatingZoneProperties properties = new HeatingZoneProperties();

    public static HeatingZone fromJson(JSONObject json) throws JSONException {
        HeatingZone zone = new HeatingZone();
        zone.id = json.getInt("id");
        zone.name = json.optString("name", "");
        zone.properties = HeatingZoneProperties.fromJson(json.optJSONObject("properties"));
        return zone;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("properties", properties.toJson());
        return json;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public HeatingZoneProperties getProperties() {
        return properties;
    }

    public boolean isInManualMode() {
        return properties.getHandTimestamp() > System.currentTimeMillis() / 1000;
    }

    public boolean isInVacationMode() {
        return properties.getVacationTemperature() != 0;
    }
}
