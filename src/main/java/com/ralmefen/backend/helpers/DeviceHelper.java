/*
 * Looks devices up by id in the loaded Home Center state.
 */
package com.ralmefen.backend.helpers;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.Device;

public class DeviceHelper {

    /**
     * Null when no loaded device has this id.
     */
    public static Device getDevice(Integer id) {
        return HomeCenterState.getInstance().getPluginsById().get(id);
    }
}
