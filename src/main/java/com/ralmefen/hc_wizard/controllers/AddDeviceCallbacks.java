/*
 * Takes the wizard controller's place while the add-device screens run: it hands their result to
 * the given listener.
 */
package com.ralmefen.hc_wizard.controllers;

import com.ralmefen.flow.FlowListener;
import com.ralmefen.flow.FlowResult;

public class AddDeviceCallbacks implements FlowListener {

    private final FlowListener listener;

    public AddDeviceCallbacks(FlowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFlowFinished(FlowResult flowResult) {
        listener.onFlowFinished(flowResult);
    }
}
