/*
 * Binds the intercom buttons of a camera view to its gate: the gate button opens the gate while it
 * is held, and the door button opens the door when the gate is an intercom; otherwise the door
 * button is hidden.
 */
package com.ralmefen.backend.model.intercom;

import android.view.View;

import com.ralmefen.backend.model.GateDevice;

public class IntercomController {

    private final GateDevice gate;

    public IntercomController(GateDevice gate) {
        this.gate = gate;
    }

    public void bindOpenGateButton(View gateButton) {
        gate.bindTouch(gateButton);
    }

    public void bindOpenDoorButton(View doorButton) {
        if (doorButton == null)
            return;
        if (gate instanceof IntercomDevice) {
            doorButton.setVisibility(View.VISIBLE);
            ((IntercomDevice) gate).bindDoorButton(doorButton);
        } else {
            doorButton.setVisibility(View.GONE);
        }
    }
}
