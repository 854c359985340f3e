/*
 * Account record mapped from JSON by Gson field names, holding the id, name, type and the ids of
 * devices the account may use.
 */
package com.ralmefen.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class UserAccount {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

@SerializedName("deviceRights")
    private List<Integer> deviceRights;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getDeviceRights() {
        return deviceRights;
    }

    /**
     * True only for type "user" in any letter case, and never for the account whose id is 2.
     */
    public boolean isUser() {
        return "user".equalsIgnoreCase(type) && id != 2;
    }

    /**
     * Creates the list on first use, then adds deviceId only if absent. It returns false for a
     * duplicate, so the list never holds the same id twice.
     */
    public boolean addDeviceRight(int deviceId) {
        if (deviceRights == null) deviceRights = new ArrayList<Integer>();

        if (!deviceRights.contains(deviceId)) {
            return deviceRights.add(deviceId);
        }

        return false;
    }
}
