/*
 * A device of no known family that reports a value, shown as plain text.
 */
package com.ralmefen.backend.model;

public class PlainDevice extends GenericDevice {
}
