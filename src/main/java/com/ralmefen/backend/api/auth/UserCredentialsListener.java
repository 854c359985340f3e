/*
 * Told when the cloud account needs the user to sign in again.
 */
package com.ralmefen.backend.api.auth;

public interface UserCredentialsListener {

    void onUserCredentialsNeeded();
}
