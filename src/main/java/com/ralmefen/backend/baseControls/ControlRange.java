/*
 * What a control acts on. The order matters: code switches on the ordinal, mapping 0 to the whole
 * home, 1 to a section, 2 to a room and 3 and above to a single device.
 */
package com.ralmefen.backend.baseControls;

public enum ControlRange {
    HOME, SECTION, ROOM, DEVICE, ZONE, SCENE, UNDEFINED, NONE
}
