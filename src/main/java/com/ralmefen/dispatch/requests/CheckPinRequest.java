/*
 * Asks the controller whether a PIN is the user's; CheckPin answers true or false.
 */
package com.ralmefen.dispatch.requests;

public class CheckPinRequest {

    private final String pin;

    public CheckPinRequest(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }
}
