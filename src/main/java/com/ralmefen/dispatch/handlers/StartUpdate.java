/*
 * Starts the controller's update by posting the version to install to /api/update, with the
 * HcSystem's credentials. The reply body is not read: success is an empty ApiResult, and errors
 * are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.StartUpdateRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import java.util.Collections;

/**
 * Registered for StartUpdateRequest; it starts the update and does not wait for or report its
 * progress.
 */
public class StartUpdate implements ApiRequest<StartUpdateRequest, HcSystem, ApiResult, ApiError> {

    private HttpClient httpClient;

    public StartUpdate(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<StartUpdateRequest> getRequestClass() {
        return StartUpdateRequest.class;
    }

    @Override
    public void execute(final StartUpdateRequest request, HcSystem hcSystem,
                        final ApiCallback<ApiResult, ApiError> callback) {

        // The body is built before the call as a single-key map, so the only thing sent is the
        // version from the request.
        String body = JsonMapper.getInstance().toJson(Collections.singletonMap("version", request.getVersion()));

        // The update is started with a POST, using the HcSystem's credentials through
        // RequestOptions.
        httpClient.post(
                hcSystem.buildUrl("/api/update"),
                body,
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // Success means only that the controller answered without an error; the
                        // reply body is dropped and an empty ApiResult is returned.
                        callback.onSuccess(new ApiResult());
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // Errors go to the caller unchanged.
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
