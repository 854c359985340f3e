/*
 * Asks the controller to download and install the given version; StartUpdate sends it.
 */
package com.ralmefen.dispatch.requests;

public class StartUpdateRequest {

    private final String version;

    public StartUpdateRequest(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
