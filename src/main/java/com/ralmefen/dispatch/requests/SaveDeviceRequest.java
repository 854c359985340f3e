/*
 * Gives a device its name and puts it into a room; SaveDevice sends it.
 */
package com.ralmefen.dispatch.requests;

public class SaveDeviceRequest {

    private final int deviceId;
    private final String name;
    private final int roomId;

    public SaveDeviceRequest(int deviceId, String name, int roomId) {
        this.deviceId = deviceId;
        this.name = name;
        this.roomId = roomId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public int getRoomId() {
        return roomId;
    }
}
