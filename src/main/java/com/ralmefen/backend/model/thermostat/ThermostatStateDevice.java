/*
 * A thermostat that reports what it is doing (its "state", such as Idle or Heating) without being
 * set from here.
 */
package com.ralmefen.backend.model.thermostat;

public class ThermostatStateDevice extends Thermostat {
}
