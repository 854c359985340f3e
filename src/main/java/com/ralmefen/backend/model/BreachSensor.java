/*
 * Models a sensor with a breach timestamp. parseProperties adds lastBreached to the parent's
 * parsing, and parseSetValue logs each incoming value before storing it as a double.
 */
package com.ralmefen.backend.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.JsonUtils;

public class BreachSensor extends Device {

    protected Long lastBreached;

    public Long getLastBreached() {
        return lastBreached;
    }

    @Override
    public void parseProperties(JSONObject results) throws JSONException {
        super.parseProperties(results);
        JSONObject properties = results.getJSONObject("properties");
        lastBreached = JsonUtils.getLong("lastBreached", properties);
    }

    @Override
    public void parseSetValue(String value) {
        BaseApplication.logCustom("ACCELEROMETER","DEVICE: parseSetValue Double: "+getDeviceName()+" "+(value));
        // The stored value is whatever JsonUtils.parseDouble returns for the raw string.
        this.value = JsonUtils.parseDouble(value);
    }
}
