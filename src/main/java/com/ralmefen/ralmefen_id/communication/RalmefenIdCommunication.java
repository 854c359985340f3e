/*
 * The HTTP layer of the Ralmefen ID cloud service. Paths are put under the service's base URL
 * (the ApiClient's); the given credentials go out as basic authentication and bodies as JSON. The
 * callbacks run on the main thread, as ApiClient delivers them.
 */
package com.ralmefen.ralmefen_id.communication;

import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.client.ApiClient;
import com.ralmefen.network.errors.ApiError;

public class RalmefenIdCommunication {

    private final ApiClient apiClient;

    public RalmefenIdCommunication(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void get(String path, Credentials credentials, ApiCallback<String, ApiError> callback) {
        apiClient.getFromCloud(path, callback, null, options(credentials));
    }

    public void post(String path, String body, Credentials credentials, ApiCallback<String, ApiError> callback) {
        apiClient.post(url(path), body, callback, null, options(credentials));
    }

    public String url(String path) {
        String base = apiClient.getBaseUrl();
        if (base == null) {
            return path;
        }
        return base.endsWith("/") && path.startsWith("/") ? base + path.substring(1) : base + path;
    }

    private static RequestOptions options(Credentials credentials) {
        return new RequestOptions().withCredentials(credentials != null ? credentials : new Credentials("", ""));
    }
}
