/*
 * A camera whose properties bind other devices to roles: each property with a numeric key names
 * the role of the device with that id (for example {"41":"videogateOpen"}). The pairs are kept in
 * property order. "linkedDeviceID" names the camera that shows the device.
 */
package com.ralmefen.backend.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ActionDevice extends Camera {

    protected Integer viewLayout;
    protected Integer posX;
    protected boolean hasLinkedDevices;
    private final ArrayList<KeyValue> keyValues = new ArrayList<>();

    public ActionDevice(Integer id, String name, Integer room, Integer section, String type, String baseType, Integer icon, Boolean visible, Integer viewLayout, Integer posX, ArrayList<KeyValue> properties, boolean hasLinkedDevices) {
        this.id = id;
        this.name = name;
        this.roomId = room;
        this.sectionId = section;
        this.type = type;
        this.baseType = baseType;
        this.iconId = icon;
        this.visible = visible;
        this.viewLayout = viewLayout;
        this.posX = posX;
        this.keyValues.addAll(properties);
        this.hasLinkedDevices = hasLinkedDevices;
    }

    @Override
    public void parseProperties(JSONObject results) throws JSONException {
        super.parseProperties(results);
        keyValues.clear();
        Iterator<String> keys = propertiesJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                keyValues.add(new KeyValue(Integer.valueOf(key), propertiesJson.getString(key)));
            } catch (NumberFormatException e) {
                // not a role of a linked device
            }
        }
        hasLinkedDevices = !keyValues.isEmpty();
    }

    @Override
    public ArrayList<KeyValue> getProperties() {
        return keyValues;
    }

    public Integer getLinkedDeviceId() {
        Double linked = toDouble(propertiesJson.opt("linkedDeviceID"));
        return linked != null ? linked.intValue() : 0;
    }

    public String getLinkedHcId() {
        return String.valueOf(getLinkedDeviceId());
    }

    protected abstract boolean hasRequiredProperties();
}
