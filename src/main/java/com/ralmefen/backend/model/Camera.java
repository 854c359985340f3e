/*
 * A camera known to the HC. Its snapshot address is built from the "ip" and "jpgPath" properties
 * and fetched with the "username" and "password" properties; getUrl(size) keys one cached image
 * size of that snapshot. sectionId is the section of the camera's room.
 */
package com.ralmefen.backend.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Camera extends Device {

    public Integer sectionId;

    @Override
    public void parseProperties(JSONObject results) throws JSONException {
        super.parseProperties(results);
        if (results.has("sectionID")) {
            sectionId = results.getInt("sectionID");
        } else {
            Room room = getRoom();
            sectionId = room != null ? room.getHeatingDeviceId() : null;
        }
    }

    public String getUrl() {
        String address = getString("ip");
        if (!address.contains("://"))
            address = "http://" + address;
        String path = getString("jpgPath");
        if (path.startsWith("/"))
            path = path.substring(1);
        return address.endsWith("/") ? address + path : address + "/" + path;
    }

    public String getUrl(int size) {
        return getUrl() + "#" + size;
    }

    public String getSnapshotUrl(int size) {
        return getUrl(size);
    }

    public String getImageUrl(int size) {
        return getUrl(size);
    }

    public String getUsername() {
        return getString("username");
    }

    public String getPassword() {
        return getString("password");
    }

    public String getHcId() {
        return String.valueOf(id);
    }

    /**
     * Asks the HC to send the camera's current picture to the user.
     */
    public void requestScreenshot() {
        send("sendPhoto");
    }
}
