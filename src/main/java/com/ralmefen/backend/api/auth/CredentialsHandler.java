/*
 * Deals with the cloud account refusing the signed-in user's credentials: while the device has a
 * network connection, the Ralmefen ID session is marked as needing a new sign-in, which asks the
 * user through the session's credentials listener, and the given action runs. Other errors are
 * left to the caller.
 */
package com.ralmefen.backend.api.auth;

import com.ralmefen.backend.helpers.NetworkHelper;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.UnauthorizedError;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

public class CredentialsHandler {

    /**
     * NetworkHelper.getConnectionType's answer when no network is connected.
     */
    private static final int NO_CONNECTION = 1;

    private final NetworkHelper networkHelper;
    private final RalmefenIdClient client;
    private final Runnable onCredentialsRefused;

    public CredentialsHandler(NetworkHelper networkHelper, RalmefenIdClient client, Runnable onCredentialsRefused) {
        this.networkHelper = networkHelper;
        this.client = client;
        this.onCredentialsRefused = onCredentialsRefused;
    }

    /**
     * Returns true when the error was a refusal of the credentials and has been dealt with.
     */
    public boolean handle(ApiError error) {
        if (!(error instanceof UnauthorizedError) || networkHelper.getConnectionType() == NO_CONNECTION) {
            return false;
        }
        client.getSession().setLoginRequired(true);
        onCredentialsRefused.run();
        return true;
    }
}
