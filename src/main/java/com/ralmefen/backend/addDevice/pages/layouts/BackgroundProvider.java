/*
 * Gives a background drawable when asked, so it can follow what is current at that moment.
 */
package com.ralmefen.backend.addDevice.pages.layouts;

public interface BackgroundProvider {
    int x();
}
