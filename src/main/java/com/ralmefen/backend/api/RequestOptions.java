/*
 * Per-request options for the HTTP client: the credentials sent as basic authentication and the
 * time limit in milliseconds (RequestTimeouts' default unless the client is given another one).
 * withCredentials returns this object, so options are built in one expression.
 */
package com.ralmefen.backend.api;

public class RequestOptions {

    private Credentials credentials;
    private final int timeout = new RequestTimeouts().getDefaultTimeout();

    public RequestOptions withCredentials(Credentials credentials) {
        this.credentials = credentials;
        return this;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public int getTimeout() {
        return timeout;
    }
}
