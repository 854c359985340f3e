/*
 * Reads and edits the preferences stored by older versions of the app, which kept their values
 * as plain strings in the default preference file.
 */
package com.ralmefen.backend.app;

import android.content.Context;
import android.content.SharedPreferences;

public class LegacyPrefs {

    private final SharedPreferences preferences;

    /**
     * The context is not needed to read the given preferences; it is taken for callers that
     * build the wrapper next to other context-bound helpers.
     */
    public LegacyPrefs(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }
}
