/*
 * The HC's own thermostat head.
 */
package com.ralmefen.backend.model.thermostat;

public class RalmefenThermostatDevice extends RalmefenThermostat {
}
