/*
 * Keeps the user's consent to share the home's data with the widget service. The flag lives in the
 * shared AppPrefs, so it survives restarts; it is off until the user accepts it in the settings.
 */
package com.ralmefen.backend.services;

import com.ralmefen.backend.app.AppPrefs;

public class SyncManager {

    private static final String ACCEPTANCE_KEY = "WIDGET_DATA_ACCEPTANCE";

    private final AppPrefs settings;

    public SyncManager(AppPrefs settings) {
        this.settings = settings;
    }

    public boolean isAcceptanceEnabled() {
        return settings.getBooleanPref(ACCEPTANCE_KEY, false);
    }

    public void setAcceptanceEnabled(boolean enabled) {
        settings.setBoolean(ACCEPTANCE_KEY, enabled);
    }
}
