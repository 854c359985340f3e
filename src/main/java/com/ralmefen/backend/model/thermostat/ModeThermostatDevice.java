/*
 * The mode thermostat as the room list builds its control.
 */
package com.ralmefen.backend.model.thermostat;

public class ModeThermostatDevice extends ThermostatModeDevice {
}
