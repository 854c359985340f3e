/*
 * The app's Ralmefen ID client: the session of the account in use and the sign-in with it. signIn
 * checks the session's e-mail and password with the service; success is remembered in the session,
 * and a refused password (401) is reported as an UnauthorizedError.
 */
package com.ralmefen.ralmefen_id.communication;

import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.oauth.prefs.AuthPreferences;
import com.ralmefen.ralmefen_id.storage.RalmefenIdStorage;

public class RalmefenIdClient {

    /**
     * Who is signed in, if anyone, and whether a sign-in is asked for.
     */
    public static final class LoginStatus {
        private final String login;
        private final boolean loginRequired;

        LoginStatus(String login, boolean loginRequired) {
            this.login = login;
            this.loginRequired = loginRequired;
        }

        public String getLogin() {
            return login;
        }

        public boolean isLoggedIn() {
            return login != null;
        }

        public boolean isLoginRequired() {
            return loginRequired;
        }
    }

    private final RalmefenIdCommunication communication;
    private final RalmefenIdConnection connection;
    private final RalmefenIdSession session;

    public RalmefenIdClient(RalmefenIdCommunication communication, RalmefenIdConnection connection,
                            RalmefenIdStorage storage, AuthPreferences preferences) {
        this.communication = communication;
        this.connection = connection;
        this.session = new RalmefenIdSession(storage, preferences);
    }

    public RalmefenIdSession getSession() {
        return session;
    }

    public RalmefenIdCommunication getCommunication() {
        return communication;
    }

    /**
     * The e-mail of the signed-in account, or null.
     */
    public String getLogin() {
        return session.hasRalmefenIdLogin() ? session.getEmail() : null;
    }

    public LoginStatus getLoginStatus() {
        return new LoginStatus(getLogin(), session.isLoginRequired());
    }

    public void signIn(final ApiCallback<RalmefenIdConnection.SignIn, ApiError> callback) {
        connection.signIn(session.getCredentials(), new ApiCallback<RalmefenIdConnection.SignIn, ApiError>() {
            @Override
            public void onSuccess(RalmefenIdConnection.SignIn signIn) {
                session.signedIn(signIn.getAccessToken());
                callback.onSuccess(signIn);
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        });
    }
}
