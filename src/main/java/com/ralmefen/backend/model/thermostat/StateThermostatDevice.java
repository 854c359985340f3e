/*
 * The operating-state thermostat as the room list builds its control.
 */
package com.ralmefen.backend.model.thermostat;

public class StateThermostatDevice extends ThermostatStateDevice {
}
