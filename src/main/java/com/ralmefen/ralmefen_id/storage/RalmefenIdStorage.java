/*
 * Keeps the Ralmefen ID account across restarts: its e-mail and password, encrypted in the app
 * preferences (the "Ralmefen_id_login" entry), and whether the user must sign in again.
 */
package com.ralmefen.ralmefen_id.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.hc_wizard.login.LoginCredentials;

/**
 * Two stores are involved. The e-mail and password live in the shared AppPrefs looked up through
 * ServiceLocator, while the sign-in-again flag lives in this class's own private "ralmefen_id"
 * preferences file.
 */
public class RalmefenIdStorage {

    private static final String LOGIN_KEY = "Ralmefen_id_login";
    private static final String LOGIN_REQUIRED = "login_required";

    private final SharedPreferences prefs;

    public RalmefenIdStorage(Context context) {
        this.prefs = context.getSharedPreferences("ralmefen_id", Context.MODE_PRIVATE);
    }

    public LoginCredentials getLogin() {
        String json = appPrefs().getEncryptedString(LOGIN_KEY, null);
        // Returns null when nothing is stored; otherwise the entry read through getEncryptedString
        // is mapped back to LoginCredentials.
        return json == null ? null : JsonMapper.getInstance().fromJson(json, LoginCredentials.class);
    }

    public void setLogin(LoginCredentials credentials) {
        appPrefs().setRalmefenIdLogin(credentials);
    }

    public void clearLogin() {
        appPrefs().clearRalmefenIdLogin();
    }

    public boolean isLoginRequired() {
        // Returns false until setLoginRequired(true) has been stored.
        return prefs.getBoolean(LOGIN_REQUIRED, false);
    }

    public void setLoginRequired(boolean required) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isLoginRequired already sees the new value.
        prefs.edit().putBoolean(LOGIN_REQUIRED, required).apply();
    }

    private static AppPrefs appPrefs() {
        // The shared cache is looked up on every call rather than kept in a field, so each call
        // uses whatever ServiceLocator holds at that moment.
        return ServiceLocator.getInstance().getSharedCache();
    }
}
