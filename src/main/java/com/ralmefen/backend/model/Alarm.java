/*
 * A dimmer (multilevel switch): its value is the light level from 0 to 100.
 */
package com.ralmefen.backend.model;

public class Alarm extends DeviceBase {
}
