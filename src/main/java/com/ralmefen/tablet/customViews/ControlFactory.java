/*
 * Builds the control callback for a device row: a ConsumptionLabel when the parent view, device,
 * control kind and the device's properties are all present, otherwise an EmptyBaseControlCallback,
 * so callers never receive null.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;

import com.ralmefen.backend.baseControls.BaseControlCallback;
import com.ralmefen.backend.baseControls.EmptyBaseControlCallback;
import com.ralmefen.backend.model.Device;

public class ControlFactory {

    public static BaseControlCallback create(View parentView, Device device, DeviceListController.ControlKind controlKind) {
        if(canCreate(parentView, device, controlKind)) {
            return new ConsumptionLabel(parentView, device, controlKind);
        }
        return new EmptyBaseControlCallback();
    }

    private static boolean canCreate(View parentView, Device device, DeviceListController.ControlKind controlKind) {
        return parentView != null && device != null && controlKind != null && device.getProperties() != null;
    }
}
