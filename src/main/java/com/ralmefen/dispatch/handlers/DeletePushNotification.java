/*
 * Deletes one push notification on the controller by sending a DELETE to mobile/push followed by
 * its id. The caller's callback goes straight to the HTTP client, so the caller receives the
 * client's raw String response or error unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.DeletePushNotificationRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;

public class DeletePushNotification implements ApiRequest<DeletePushNotificationRequest,
        HcSystem, String, ApiError> {

    /**
     * Protected so that subclasses can reuse the client.
     */
    protected HttpClient httpClient;

    public DeletePushNotification(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<DeletePushNotificationRequest> getRequestClass() {

        return DeletePushNotificationRequest.class;
    }

    @Override
    public void execute(DeletePushNotificationRequest request, HcSystem hcSystem,
                        ApiCallback<String, ApiError> callback) {

        // No wrapping callback is used; success and failure go directly to the caller.
        httpClient.delete(
                buildPushUrl(request, hcSystem),
                callback,
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }

    private String buildPushUrl(DeletePushNotificationRequest request, HcSystem hcSystem) {

        // The id is appended after buildUrl has produced the full base URL. Example: id 42 gives
        // buildUrl("/api/mobile/push/") followed by 42.
        return hcSystem.buildUrl("/api/mobile/push/") + request.getId();
    }
}
