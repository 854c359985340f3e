/*
 * A mode thermostat of the HC (thermostatMode, thermostatFanMode).
 */
package com.ralmefen.backend.model.thermostat;

public class ThermostatModeDevice extends ModeThermostat {
}
