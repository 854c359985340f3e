/*
 * Told by LayoutHelper when the soft keyboard appears or goes away over the watched view.
 */
package com.ralmefen.commons.layout;

public interface LayoutListener {

    void onKeyboardShown(int keyboardHeight);

    void onKeyboardHidden();
}
