/*
 * Puts a device into another room; MoveDevice sends it.
 */
package com.ralmefen.dispatch.requests;

public class MoveDeviceRequest {

    private final int deviceId;
    private final int roomId;

    public MoveDeviceRequest(int deviceId, int roomId) {
        this.deviceId = deviceId;
        this.roomId = roomId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getRoomId() {
        return roomId;
    }
}
