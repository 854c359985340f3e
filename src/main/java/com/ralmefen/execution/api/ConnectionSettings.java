/*
 * Where the command sender connects to: the Home Center's address (host, host:port or a URL) and
 * the credentials it logs in with.
 */
package com.ralmefen.execution.api;

import com.ralmefen.backend.api.Credentials;

public class ConnectionSettings {

    private final String address;
    private final Credentials credentials;

    public ConnectionSettings(String address, Credentials credentials) {
        this.address = address;
        this.credentials = credentials;
    }

    public String getAddress() {
        return address;
    }

    public Credentials getCredentials() {
        return credentials;
    }
}
