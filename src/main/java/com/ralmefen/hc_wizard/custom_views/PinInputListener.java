/*
 * Hears a PinInput: every change of the PIN typed so far, with isResetting true when the input was
 * cleared. onInputCompleted ends the entry: the input's soft keyboard closes.
 */
package com.ralmefen.hc_wizard.custom_views;

public abstract class PinInputListener {

    private PinInput input;

    void attach(PinInput input) {
        this.input = input;
    }

    public abstract void onPinChanged(String pin, boolean isResetting);

    public void onInputCompleted() {
        if (input != null) {
            input.hideKeyboard();
        }
    }
}
