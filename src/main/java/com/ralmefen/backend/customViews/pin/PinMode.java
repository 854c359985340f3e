/*
 * What a PIN dialog is opened for: checking the app PIN, setting it (entered, then confirmed), or
 * giving the alarm PIN that a fingerprint is to stand in for.
 */
package com.ralmefen.backend.customViews.pin;

public enum PinMode {
    CHECK_APP_PIN, SET_APP_PIN, CONFIRM_APP_PIN, FINGERPRINT
}
