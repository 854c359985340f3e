/*
 * A set-temperature thermostat driven by its own clock.
 */
package com.ralmefen.backend.model.thermostat;

public class ClockThermostatDevice extends DanfossThermostat {
}
