/*
 * An event of a meter or multilevel sensor: the old and the new reading, each with the device's
 * unit, for example "21.5°C > 22°C".
 */
package com.ralmefen.backend.model;

import android.app.Activity;

import com.ralmefen.backend.HomeCenterState;

public class ChangeEvent extends BaseEvent {

    @Override
    public String describe(Activity activity, String separator) {
        Device device = HomeCenterState.getInstance().getPluginsById().get(deviceId);
        String unit = device != null ? device.getUnit() : "";
        return ValueFormatter.format(getValue()) + unit + separator + ValueFormatter.format(getSecondaryValue()) + unit;
    }
}
