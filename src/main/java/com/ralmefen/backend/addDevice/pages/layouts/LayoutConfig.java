/*
 * The app's layouts, ids and backgrounds for the add-device wizard pages.
 */
package com.ralmefen.backend.addDevice.pages.layouts;

public interface LayoutConfig {
    PageLayout getPlainPageLayout();

    PageLayout getCameraPageLayout();

    PageLayout getColorSelectPageLayout();

    ResultPageLayout getLastPageLayout();

    BackgroundProvider getHcBackground();

    BackgroundProvider getDeviceBackground();

    BackgroundProvider getSuccessBackground();

    KeyfobCodeLayout getKeyfobCodeLayout();

    WakeUpLayout getWakeUpLayout();

    DoorLockIcons getDoorLockIcons();
}
