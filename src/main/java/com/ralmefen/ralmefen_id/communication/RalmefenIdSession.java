/*
 * The Ralmefen ID account the app uses: the e-mail and password (kept in RalmefenIdStorage), the
 * access token of the last sign-in (kept in AuthPreferences) and whether the user has to sign in
 * again. The wizard fills the e-mail and password step by step before signing in. A listener
 * learns when the account's credentials are needed; logout signs the account out.
 */
package com.ralmefen.ralmefen_id.communication;

import android.text.TextUtils;

import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.api.auth.UserCredentialsListener;
import com.ralmefen.hc_wizard.login.LoginCredentials;
import com.ralmefen.oauth.prefs.AuthPreferences;
import com.ralmefen.ralmefen_id.storage.RalmefenIdStorage;

public class RalmefenIdSession {

    private final RalmefenIdStorage storage;
    private final AuthPreferences preferences;
    private UserCredentialsListener credentialsListener;
    private String email;
    private String password;

    public RalmefenIdSession(RalmefenIdStorage storage, AuthPreferences preferences) {
        this.storage = storage;
        this.preferences = preferences;
        LoginCredentials saved = storage.getLogin();
        if (saved != null) {
            email = saved.getLogin();
            password = saved.getPassword();
        }
    }

    public Credentials getCredentials() {
        return email == null ? null : new Credentials(email, password);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        if (email != null && !email.equals(this.email)) {
            password = null;
        }
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Remembers a successful sign-in of the current e-mail and password.
     */
    public void signedIn(String accessToken) {
        preferences.setAccessToken(accessToken);
        storage.setLogin(new LoginCredentials(email, password));
        storage.setLoginRequired(false);
    }

    public boolean hasRalmefenIdLogin() {
        return !TextUtils.isEmpty(preferences.getAccessToken()) && !TextUtils.isEmpty(email);
    }

    public boolean isLoginRequired() {
        return storage.isLoginRequired();
    }

    public void setLoginRequired(boolean loginRequired) {
        storage.setLoginRequired(loginRequired);
        if (loginRequired && credentialsListener != null) {
            credentialsListener.onUserCredentialsNeeded();
        }
    }

    public void setCredentialsListener(UserCredentialsListener credentialsListener) {
        this.credentialsListener = credentialsListener;
    }

    /**
     * Drops the access and the saved login; the e-mail and password stay for signing in again
     * (the login terms accept with them).
     */
    public void logout() {
        preferences.clear();
        storage.clearLogin();
    }

    @Override
    public String toString() {
        return "RalmefenIdSession{" + (hasRalmefenIdLogin() ? email : "not signed in")
                + (isLoginRequired() ? ", sign-in required" : "") + "}";
    }
}
