/*
 * A thermostat with a set temperature and a manual setting that runs until a given time.
 */
package com.ralmefen.backend.model.thermostat;

public class DanfossThermostat extends Thermostat {
}
