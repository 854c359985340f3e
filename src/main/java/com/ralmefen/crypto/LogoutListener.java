/*
 * Told when the user's stored data can no longer be used and the user must be logged out.
 */
package com.ralmefen.crypto;

public interface LogoutListener {

    void onLogout();
}
