/*
 * Keeps the cloud account's access token in the app's private preferences file "auth_prefs", so a
 * sign-in survives restarts; clear forgets it on logout.
 */
package com.ralmefen.oauth.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthPreferences {

    private static final String ACCESS_TOKEN = "access_token";

    private final SharedPreferences prefs;

    public AuthPreferences(Context context) {
        this.prefs = context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return prefs.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String token) {
        prefs.edit().putString(ACCESS_TOKEN, token).apply();
    }

    public void clear() {
        prefs.edit().remove(ACCESS_TOKEN).apply();
    }
}
