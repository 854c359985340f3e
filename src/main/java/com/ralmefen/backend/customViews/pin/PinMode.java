/*
 * What a PIN dialog is opened for: checking the app PIN, setting it (entered, then confirmed),
 * giving the alarm PIN that a fingerprint is to stand in for, or the alarm PIN the HC checks for
 * devices, rooms or a protected scene.
 */
package com.ralmefen.backend.customViews.pin;

public enum PinMode {
    CHECK_APP_PIN, SET_APP_PIN, CONFIRM_APP_PIN, FINGERPRINT, ALARM_PIN
}
