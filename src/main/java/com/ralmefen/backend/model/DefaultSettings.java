/*
 * Holds defaults read from the controller: a timestamp, a currency string and three sensor numbers
 * under defaultSensors, and the optional default thermostat id. fromJson needs the other five keys
 * present with usable types, or it throws JSONException. The no-arg constructor instead marks every
 * number as unset with -1 and leaves the currency empty.
 */
package com.ralmefen.backend.model;

import com.ralmefen.backend.app.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSettings {

    private int timestamp;

    private int temperature;

    private int humidity;

    private int light;

    private String currency;

    private int defaultThermostat = -1;

    public DefaultSettings(int timestamp, int temperature, int humidity, int light, String currency) {
        this.setTimestamp(timestamp);
        this.setTemperature(temperature);
        this.setHumidity(humidity);
        this.setLight(light);
        this.setCurrency(currency);

    }

    /**
     * -1 marks each number as not received yet, which keeps it apart from a real 0.
     */
    public DefaultSettings() {
        this.setTimestamp(-1);
        this.setTemperature(-1);
        this.setHumidity(-1);
        this.setLight(-1);
        this.setCurrency("");
    }

    /**
     * timestamp and currency are read from the top level and the sensor numbers from the nested
     * defaultSensors object. getInt also accepts numeric strings and truncates decimals, so 21.7
     * becomes 21.
     */
    public static DefaultSettings fromJson(JSONObject json) throws JSONException {
        JSONObject defaultJson = json.getJSONObject("defaultSensors");
        DefaultSettings defaultSettings = new DefaultSettings(json.getInt("timestamp"), defaultJson.getInt("temperature"), defaultJson.getInt("humidity"), defaultJson.getInt("light"), json.getString("currency"));
        defaultSettings.defaultThermostat = json.optInt("defaultThermostat", -1);
        BaseApplication.logDebug("default temperature: " + defaultSettings.getTemperature());
        return defaultSettings;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getDefaultThermostatId() {
        return defaultThermostat;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
