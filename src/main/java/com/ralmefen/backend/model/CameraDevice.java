/*
 * A device that is listed among the HC's cameras under its own id; getCamera finds that camera.
 */
package com.ralmefen.backend.model;

import com.ralmefen.backend.HomeCenterState;

public class CameraDevice extends Device {

    public Camera getCamera() {
        for (Camera camera : HomeCenterState.getInstance().getScenes()) {
            if (camera.getId().equals(id))
                return camera;
        }
        return null;
    }
}
