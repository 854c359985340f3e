/*
 * A thermostat that offers only a set temperature (thermostatSetpoint).
 */
package com.ralmefen.backend.model.thermostat;

public class SetpointThermostatDevice extends DanfossThermostatDevice {
}
