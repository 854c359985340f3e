/*
 * The kinds of control a widget can hold; the name is what a saved widget keeps.
 */
package com.ralmefen.backend.baseControls;

public enum ControlType {
    LIGHT, SWITCH, DOORLOCK, BLIND, SENSOR, CLIMATE, ALARM, WHATSUP_2, WHATSUP_3, WHATSUP_4, WHATSUP_5, CAMERA, CAMERA_4, SCENE
}
