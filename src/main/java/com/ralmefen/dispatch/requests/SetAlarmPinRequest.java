/*
 * Sets the PIN that arms and disarms the controller's alarm; SetAlarmPin sends it.
 */
package com.ralmefen.dispatch.requests;

public class SetAlarmPinRequest {

    private final String pin;

    public SetAlarmPinRequest(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }
}
