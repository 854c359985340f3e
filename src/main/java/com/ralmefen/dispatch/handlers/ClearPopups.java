/*
 * Clears every popup on the controller with a DELETE; the reply text is passed on.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.ClearPopupsRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

/**
 * Sends one DELETE and hands the caller's callback straight to the client, so success and failure
 * reach the caller exactly as HttpClient reports them, with no parsing step in between.
 */
public class ClearPopups implements ApiRequest<ClearPopupsRequest, HcSystem, String, ApiError> {

    private HttpClient httpClient;

    public ClearPopups(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<ClearPopupsRequest> getRequestClass() {
        return ClearPopupsRequest.class;
    }

    @Override
    public void execute(ClearPopupsRequest request, HcSystem hcSystem, ApiCallback<String, ApiError> callback) {
        // The path carries no id, so one call covers every popup; credentials are read from
        // hcSystem on each call, matching the controller the URL points at.
        httpClient.delete(
                hcSystem.buildUrl("/api/notificationCenter"),
                callback,
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
