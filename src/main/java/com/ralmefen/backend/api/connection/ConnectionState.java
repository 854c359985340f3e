/*
 * The mode of the connection last made, LOCAL until a remote one is made.
 */
package com.ralmefen.backend.api.connection;

public class ConnectionState implements ConnectionSettings {

    private volatile ConnectionMode connectionMode = ConnectionMode.LOCAL;

    @Override
    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        this.connectionMode = connectionMode;
    }
}
