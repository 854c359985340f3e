/*
 * The listener the add-device wizard reports to: heating zones the wizard changed are announced
 * to the app's own listeners through the ApiManager, so the open pages show them anew.
 */
package com.ralmefen.backend.api;

import java.util.List;

public class DeviceApi implements ApiListener {

    @Override
    public void onHeatingZonesUpdated(List<Integer> changedIds) {
        ApiManager.getInstance().notifyHeatingZonesUpdated(changedIds);
    }
}
