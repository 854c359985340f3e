/*
 * One button of a ConfirmDialog: its label and what a tap on it does. The dialog closes after the
 * listener has run.
 */
package com.ralmefen.commons.views.dialogs;

public class DialogButton {

    public interface DialogButtonListener {
        void onClicked();
    }

    private final String label;
    private final DialogButtonListener listener;

    public DialogButton(String label, DialogButtonListener listener) {
        this.label = label;
        this.listener = listener;
    }

    public String getLabel() {
        return label;
    }

    public DialogButtonListener getListener() {
        return listener;
    }
}
