/*
 * The "wake the key fob up" view: its layout, its text and image views and the image shown.
 */
package com.ralmefen.backend.addDevice.pages.layouts;

public interface WakeUpLayout {
    int getLayoutId();

    int getTextViewId();

    int getImageViewId();

    int getImageId();
}
