/*
 * A plain device type that adds nothing to Device.
 */
package com.ralmefen.backend.model;

public class GenericDevice extends Device{
}
