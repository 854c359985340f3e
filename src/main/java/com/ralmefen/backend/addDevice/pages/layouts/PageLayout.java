/*
 * The layouts of a wizard page: its content (-1 for none) and its text field.
 */
package com.ralmefen.backend.addDevice.pages.layouts;

public interface PageLayout {
    int getContentLayout();

    int getEditTextLayout();
}
