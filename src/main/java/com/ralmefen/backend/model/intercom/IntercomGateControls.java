/*
 * The intercom buttons of the full-screen camera view, bound the way IntercomController binds them.
 */
package com.ralmefen.backend.model.intercom;

import android.view.View;

import com.ralmefen.backend.model.GateDevice;

public class IntercomGateControls extends IntercomController {

    public IntercomGateControls(GateDevice gate) {
        super(gate);
    }

    public void bindGateButton(View gateButton) {
        bindOpenGateButton(gateButton);
    }

    public void bindDoorButton(View doorButton) {
        bindOpenDoorButton(doorButton);
    }
}
