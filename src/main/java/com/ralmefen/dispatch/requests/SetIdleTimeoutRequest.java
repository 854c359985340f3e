/*
 * Sets how long a device (e.g. a keypad) waits before it goes idle.
 */
package com.ralmefen.dispatch.requests;

public class SetIdleTimeoutRequest {

    private final Integer deviceId;
    private final Integer timeout;

    public SetIdleTimeoutRequest(Integer deviceId, Integer timeout) {
        this.deviceId = deviceId;
        this.timeout = timeout;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public Integer getTimeout() {
        return timeout;
    }
}
