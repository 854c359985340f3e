/*
 * The app's listening to the Home Center's changes (the refresh that keeps the device states
 * current), as far as the settings need it: stopListening ends it, e.g. before the systems are
 * switched to remote access and connected again.
 */
package com.ralmefen.backend.api.listeners;

public interface ApiListener {

    void stopListening();
}
