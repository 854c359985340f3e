/*
 * Thrown when a dialog cannot be built or shown, e.g. because its screen is gone.
 */
package com.ralmefen.commons.views.dialogs;

public class DialogException extends Exception {

    public DialogException(String message) {
        super(message);
    }
}
