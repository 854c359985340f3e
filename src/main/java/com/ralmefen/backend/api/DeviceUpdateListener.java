/*
 * Told which devices changed after the app brought new device states from the Home Center.
 */
package com.ralmefen.backend.api;

import java.util.List;

public interface DeviceUpdateListener {

    void onDevicesUpdated(List<Integer> deviceIds);
}
