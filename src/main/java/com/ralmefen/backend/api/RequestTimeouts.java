/*
 * Time limits for requests to the Home Center and the cloud. The default applies to connecting
 * and to waiting for the reply, each on its own, unless a request asks for another limit.
 */
package com.ralmefen.backend.api;

public class RequestTimeouts {

    private static final int DEFAULT_TIMEOUT_MS = 15000;

    public int getDefaultTimeout() {
        return DEFAULT_TIMEOUT_MS;
    }
}
