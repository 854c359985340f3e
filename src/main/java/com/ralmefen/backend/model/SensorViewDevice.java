/*
 * A CO detector shown with its own sensor view in a room.
 */
package com.ralmefen.backend.model;

public class SensorViewDevice extends Sensor {
}
