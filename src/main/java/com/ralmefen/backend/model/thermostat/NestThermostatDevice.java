/*
 * A thermostat of a cloud thermostat service, joined to the HC by a plugin.
 */
package com.ralmefen.backend.model.thermostat;

public class NestThermostatDevice extends Thermostat {
}
