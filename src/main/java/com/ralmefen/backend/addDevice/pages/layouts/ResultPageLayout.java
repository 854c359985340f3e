/*
 * The last page of a flow: its layouts plus the images for success and for failure.
 */
package com.ralmefen.backend.addDevice.pages.layouts;

public interface ResultPageLayout extends PageLayout {
    int getSuccessImage();

    int getErrorImage();
}
