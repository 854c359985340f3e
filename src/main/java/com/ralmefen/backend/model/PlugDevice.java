/*
 * A wall plug: a switch that also measures its power and energy.
 */
package com.ralmefen.backend.model;

public class PlugDevice extends BinarySwitchDevice {
}
