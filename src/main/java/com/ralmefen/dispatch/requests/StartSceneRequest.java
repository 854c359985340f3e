/*
 * Runs an action ("start") of one scene. deviceId names the device the start came from and may be
 * null.
 */
package com.ralmefen.dispatch.requests;

public class StartSceneRequest {

    private final Integer sceneId;
    private final String action;
    private final String deviceId;

    public StartSceneRequest(Integer sceneId, String action, String deviceId) {
        this.sceneId = sceneId;
        this.action = action;
        this.deviceId = deviceId;
    }

    public Integer getSceneId() {
        return sceneId;
    }

    public String getAction() {
        return action;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
