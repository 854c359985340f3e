/*
 * Removes one popup from the controller's history with a DELETE; the reply text is passed on.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.RemovePopupRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

/**
 * Targets the history path, unlike GetPopup, which reads /api/notificationCenter/{id} without
 * history.
 */
public class RemovePopup implements ApiRequest<RemovePopupRequest, HcSystem, String, ApiError> {

    /**
     * Set once by the constructor; its only use is the DELETE in execute.
     */
    private HttpClient httpClient;

    public RemovePopup(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<RemovePopupRequest> getRequestClass() {
        return RemovePopupRequest.class;
    }

    @Override
    public void execute(RemovePopupRequest request, HcSystem hcSystem, ApiCallback<String, ApiError> callback) {
        // The caller's callback goes straight to delete with no wrapper, so replies and errors
        // arrive exactly as the client delivers them. An id of 9 gives
        // /api/notificationCenter/history/9.
        httpClient.delete(
                hcSystem.buildUrl("/api/notificationCenter/history/" + request.getId()),
                callback,
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
