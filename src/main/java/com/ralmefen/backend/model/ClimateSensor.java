/*
 * A climate sensor; its display value is the reading with its unit.
 */
package com.ralmefen.backend.model;

public class ClimateSensor extends ClimateDevice {
}
