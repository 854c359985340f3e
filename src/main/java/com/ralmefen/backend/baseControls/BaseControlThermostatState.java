/*
 * A thermostat row for a device that only reports what it is doing (Idle, Heating, ...): the
 * header of every thermostat plus the state text.
 */
package com.ralmefen.backend.baseControls;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.model.thermostat.ThermostatStateDevice;

public abstract class BaseControlThermostatState extends BaseControlThermostat {

    public BaseControlThermostatState(App2 activity, ThermostatStateDevice device) {
        super(activity, device);
    }

    @Override
    public void update() {
        super.update();
        if (stateText != null) stateText.setText(device.getDisplayValue());
    }
}
