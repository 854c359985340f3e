/*
 * Where and as whom the app signs in to the cloud account service: the service's base URL and the
 * app's client id.
 */
package com.ralmefen.oauth.config;

public class AuthConfig {

    private final String baseUrl;
    private final String clientId;

    public AuthConfig(String baseUrl, String clientId) {
        this.baseUrl = baseUrl;
        this.clientId = clientId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getClientId() {
        return clientId;
    }
}
