/*
 * A plugin device whose controls are described by the "uiProfile" property, e.g.
 * {"value":{"property":"temperature"},"switch":{"property":"value"},"slider":{"property":"level",
 * "action":"setLevel","min":0,"max":100,"step":5},"text":{"property":"log"},"action":{"action":"press"}}.
 * Each entry becomes one Property; a missing entry leaves its field null. A value set from the view is
 * kept locally until the HC reports the property again, so a read with local=true shows it at once.
 * changedProperties collects the names of the properties changed since the views last read them.
 */
package com.ralmefen.backend.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Profile extends Device {

    public static class Property {
        /** the device property the control shows */
        public final String key;
        /** the action that sets it; for a switch without one, turnOn and turnOff */
        public final String action;

        Property(String key, String action) {
            this.key = key;
            this.action = action;
        }
    }

    public Property valueProperty;
    public Property switchProperty;
    public Property sliderProperty;
    public Property textProperty;
    public Property actionProperty;
    public Property buttonProperty;
    public float sliderMin = 0;
    public float sliderMax = 100;
    public float sliderStep = 1;
    public final ArrayList<String> changedProperties = new ArrayList<>();
    private final Map<String, String> localValues = new HashMap<>();

    @Override
    public void parseProperties(JSONObject results) throws JSONException {
        super.parseProperties(results);
        JSONObject profile = results.getJSONObject("properties").optJSONObject("uiProfile");
        if (profile == null)
            profile = new JSONObject();
        valueProperty = property(profile, "value");
        switchProperty = property(profile, "switch");
        sliderProperty = property(profile, "slider");
        textProperty = property(profile, "text");
        actionProperty = property(profile, "action");
        buttonProperty = property(profile, "button");
        JSONObject slider = profile.optJSONObject("slider");
        if (slider != null) {
            sliderMin = (float) slider.optDouble("min", sliderMin);
            sliderMax = (float) slider.optDouble("max", sliderMax);
            sliderStep = (float) slider.optDouble("step", sliderStep);
        }
    }

    private static Property property(JSONObject profile, String name) {
        JSONObject entry = profile.optJSONObject(name);
        if (entry == null)
            return null;
        return new Property(entry.optString("property", ""), entry.optString("action", ""));
    }

    @Override
    protected void refreshProperties(String property, String newValue) throws JSONException {
        localValues.remove(property);
        changedProperties.add(property);
        if ("uiProfile".equals(property))
            super.refreshProperties(property, newValue);
    }

    public static String getKey(Property property) {
        return property.key;
    }

    public static String getValueKey(Property property) {
        return property.key;
    }

    private String read(Property property, boolean local) {
        if (local && localValues.containsKey(property.key))
            return localValues.get(property.key);
        return getString(property.key);
    }

    public float getFloat(Property property, boolean local) {
        Double v = toDouble(read(property, local));
        return v != null ? v.floatValue() : 0f;
    }

    public float getFloatValue(Property property, boolean local) {
        return getFloat(property, local);
    }

    public void setFloatValue(Property property, float value) {
        String text = ValueFormatter.format((double) value);
        localValues.put(property.key, text);
        send(property.action.isEmpty() ? "setValue" : property.action, text);
    }

    public boolean getBoolean(Property property, boolean local) {
        return toBoolean(read(property, local));
    }

    public void setBoolean(Property property, boolean on) {
        localValues.put(property.key, on ? "1" : "0");
        if (property.action.isEmpty())
            send(on ? "turnOn" : "turnOff");
        else
            send(property.action, on ? "1" : "0");
    }

    public String getText(Property property, boolean local) {
        return read(property, local);
    }

    public void runAction(Property property) {
        send(property.action);
    }
}
