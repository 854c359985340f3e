/*
 * A video intercom: a gate device with a camera that also opens the door it stands at. The door
 * opens on a tap, through the device's own openDoor action.
 */
package com.ralmefen.backend.model.intercom;

import android.view.View;

import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.KeyValue;

import java.util.ArrayList;

public class IntercomDevice extends GateDevice {

    public IntercomDevice(Integer id, String name, Integer room, Integer section, String type, String baseType, Integer icon, Boolean visible, Integer viewLayout, Integer posX, ArrayList<KeyValue> properties, boolean hasLinkedDevices) {
        super(id, name, room, section, type, baseType, icon, visible, viewLayout, posX, properties, hasLinkedDevices);
    }

    private void openDoor() {
        send("openDoor");
    }

    public void bindDoorButton(View doorButton) {
        if (doorButton == null)
            return;
        doorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoor();
            }
        });
    }
}
