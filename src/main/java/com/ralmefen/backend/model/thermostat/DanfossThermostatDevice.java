/*
 * A set-temperature thermostat of the HC (thermostatDanfoss and the basic thermostat types).
 */
package com.ralmefen.backend.model.thermostat;

public class DanfossThermostatDevice extends DanfossThermostat {
}
