/*
 * Models a color LED controller. parseProperties fills in the current color, the remembered last
 * color, the remember-color flag, the running program id and whether the device counts as RGBW.
 * The send methods issue setColor, setBrightness and startProgram commands through the shared
 * communication object. Colors travel as comma-separated red,green,blue,white strings.
 */
package com.ralmefen.backend.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralmefen.backend.helpers.JsonUtils;
import com.ralmefen.dispatch.requests.DeviceCommand;

public class RgbwDevice extends DeviceBase {

    protected RgbwColor color;
    protected Integer currentProgramID;
    protected RgbwColor lastColorSet;

    public Boolean getRememberColor() {
        return rememberColor;
    }

    protected Boolean rememberColor;

    public Boolean isRgbw() {
        return isRGBW;
    }

    protected Boolean isRGBW;

    public RgbwColor getLastColorSet() {
        return lastColorSet;
    }

    public void setLastColorSet(RgbwColor lastColorSet) {
        this.lastColorSet = lastColorSet;
    }

    @Override
    public boolean isActive() {
        // A program id of 0 means no program is running. The Integer is unboxed here, and
        // parseProperties always assigns it, so it is non-null after parsing.
        boolean isProgranOn = getCurrentProgramId()!=0;
        return isProgranOn || getColor().isSet();
    }

    public Integer getCurrentProgramId() {
        return currentProgramID;
    }

    public RgbwColor getColor() {
        return color;
    }

    public void setColor(RgbwColor color) {
        this.color = color;
    }

    public void setCurrentProgramId(Integer currentProgramID) {
        this.currentProgramID = currentProgramID;
    }

    /**
     * Expects at least four comma-separated integers, for example "255,128,0,10" gives red 255,
     * green 128, blue 0 and white 10; extra parts are ignored. If any part is missing or not an
     * integer, all four channels are reset to 0, including those already parsed. split runs before
     * the try, so color must be non-null.
     */
    public static RgbwColor parseColor(String color) {
        RgbwColor result = new RgbwColor();
        String[] colors = color.split(",");
        try {
            result.red = Integer.valueOf(colors[0]);
            result.green = Integer.valueOf(colors[1]);
            result.blue = Integer.valueOf(colors[2]);
            result.white = Integer.valueOf(colors[3]);
        } catch (Exception e) {
            result.red = 0;
            result.green = 0;
            result.blue = 0;
            result.white = 0;
            e.printStackTrace();
        }

        return result;
    }

    private static final String REMEMBER_COLOR = "rememberColor";
    @Override
    public void parseProperties(JSONObject results) throws JSONException {
        JSONObject properties = results.getJSONObject("properties");
        String colorStr = properties.getString("color");
        // optString returns "" for an absent key, so an absent or empty lastColorSet selects the
        // defaults below. When lastColorSet is present, rememberColor and currentProgramID must
        // also be present, or getString or getInt throws.
        if (!properties.optString("lastColorSet").equals("")) {
            lastColorSet = parseColor(properties.getString("lastColorSet"));
            rememberColor = JsonUtils.getBoolean(properties.getString(REMEMBER_COLOR));
            currentProgramID = properties.getInt("currentProgramID");
        } else {
            // Defaults are a last color of 100,100,100,0, no remembering, and no running program
            // (0).
            lastColorSet = parseColor("100,100,100,0");
            rememberColor = false;
            currentProgramID = 0;
        }

        color = parseColor(colorStr);
        String type = properties.getString("deviceControlType");
        // Only the three listed control type codes count as RGBW; a non-numeric type throws
        // NumberFormatException.
        if (Integer.valueOf(type).equals(50) || Integer.valueOf(type).equals(1) || Integer.valueOf(type).equals(23)) {
            isRGBW = true;
        } else {
            isRGBW = false;
        }
    }

    public void sendColor(int red, int green, int blue, int white) {
        // The four channels are sent as separate string arguments in red, green, blue, white
        // order.
        hcCommunication.execute(new DeviceCommand(getDeviceId(), "setColor", String.valueOf(red), String.valueOf(green), String.valueOf(blue), String.valueOf(white)));
    }

    public void sendBrightness(int brightness) {
        hcCommunication.execute(new DeviceCommand(id, "setBrightness", String.valueOf(brightness)));
    }

    public void startProgram(int scene) {
        hcCommunication.execute(new DeviceCommand(id, "startProgram", String.valueOf(scene)));
    }
}
