/*
 * A climate device: a sensor measuring temperature, humidity, light or a like quantity.
 */
package com.ralmefen.backend.model;

public class ClimateDevice extends MeasuredDevice {
}
