/*
 * The HTTP client of the cloud account service: a HttpClient whose cloud requests may name just a
 * path, which is then put under the service's base URL.
 */
package com.ralmefen.network.client;

import com.ralmefen.network.http.HttpClient;

public class ApiClient extends HttpClient {

    private final String baseUrl;

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    protected String cloudUrl(String url) {
        return resolve(baseUrl, url);
    }
}
