/*
 * How the app reaches its Home Center: on the local network or through the remote-access server.
 */
package com.ralmefen.backend.api.connection;

public interface ConnectionSettings {

    enum ConnectionMode {
        LOCAL, REMOTE
    }

    ConnectionMode getConnectionMode();
}
