/*
 * A thermostat run by modes (heat, cool, auto...), chosen with sendMode.
 */
package com.ralmefen.backend.model.thermostat;

public class ModeThermostat extends Thermostat {
}
