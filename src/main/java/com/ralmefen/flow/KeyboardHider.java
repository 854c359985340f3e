/*
 * One-method hook through which a component asks for the keyboard to close.
 */
package com.ralmefen.flow;

public interface KeyboardHider {

    void hideKeyboard();

}
