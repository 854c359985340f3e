/*
 * Models a smoke sensor that extends breach parsing with an optional smokeSensitivityMode integer.
 */
package com.ralmefen.backend.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralmefen.backend.helpers.JsonUtils;

public class SmokeSensor extends BreachSensor {

    protected Integer smokeSensitivityMode;

    /**
     * This unboxes the field, so a prior parse must have found the key.
     */
    public int getSmokeSensitivityMode() {

        return smokeSensitivityMode;
    }

    @Override
    public void parseProperties(JSONObject results) throws JSONException {
        super.parseProperties(results);
        JSONObject properties = results.getJSONObject("properties");
        // When the key is absent, any earlier mode is kept.
        if (properties.has("smokeSensitivityMode"))
            smokeSensitivityMode = JsonUtils.getInteger("smokeSensitivityMode", properties);
    }
}
