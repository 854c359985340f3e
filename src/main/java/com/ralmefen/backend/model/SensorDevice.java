/*
 * A breach sensor (door, window, motion, flood or other binary sensor); its value is 1 while breached.
 */
package com.ralmefen.backend.model;

public class SensorDevice extends SecurityDevice {
}
