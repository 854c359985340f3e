/*
 * The HC's own thermostat head as the room list builds its control; it is listed among the room's
 * controls while the HC shows it.
 */
package com.ralmefen.backend.model.thermostat;

public class StatusThermostatDevice extends RalmefenThermostatDevice {

    @Override
    public boolean isDashboardVisible() {
        return isVisible();
    }
}
