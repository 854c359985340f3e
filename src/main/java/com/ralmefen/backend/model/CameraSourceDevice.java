/*
 * A device that brings a camera view of its own into the HC's camera list.
 */
package com.ralmefen.backend.model;

public class CameraSourceDevice extends CameraDevice {
}
