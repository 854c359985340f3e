/*
 * A CO detector as the sensor controls show it.
 */
package com.ralmefen.backend.model;

public class Sensor extends CoDetectorDevice {
}
