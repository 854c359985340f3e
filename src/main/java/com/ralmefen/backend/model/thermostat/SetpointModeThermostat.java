/*
 * A thermostat with both a set temperature and modes (the multimode thermostat). Its set
 * temperature ranges from 5 to 30 degrees Celsius (39 to 86 Fahrenheit).
 */
package com.ralmefen.backend.model.thermostat;

import com.ralmefen.backend.model.ControllerInfo;

public class SetpointModeThermostat extends DanfossThermostatDevice {

    @Override
    protected float getMinTemperature() {
        return ControllerInfo.isFahrenheit() ? 39 : 5;
    }

    @Override
    protected float getMaxTemperature() {
        return ControllerInfo.isFahrenheit() ? 86 : 30;
    }
}
