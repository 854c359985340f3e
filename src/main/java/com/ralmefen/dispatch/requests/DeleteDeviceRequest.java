/*
 * Takes a device out of the home; DeleteDevice sends it.
 */
package com.ralmefen.dispatch.requests;

public class DeleteDeviceRequest {

    private final int deviceId;

    public DeleteDeviceRequest(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
