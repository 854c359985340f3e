/*
 * Holds the shared AppPrefs for the controller update checks.
 */
package com.ralmefen.backend.services;

import com.ralmefen.backend.app.AppPrefs;

public class UpdateManager {

    private final AppPrefs settings;

    public UpdateManager(AppPrefs settings) {
        this.settings = settings;
    }
}
