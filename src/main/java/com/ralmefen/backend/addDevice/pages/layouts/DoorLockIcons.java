/*
 * Icons of the door lock pages: the user list and "none".
 */
package com.ralmefen.backend.addDevice.pages.layouts;

public interface DoorLockIcons {
    int getUserListIcon();

    int getNoneIcon();
}
