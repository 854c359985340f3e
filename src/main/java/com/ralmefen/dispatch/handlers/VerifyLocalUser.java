/*
 * Sends the code mailed to the controller's user to POST /api/users/local/verify. The controller
 * refuses a wrong code (a ResponseError, 400); errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.VerifyLocalUserRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import java.util.Collections;

/**
 * Registered for VerifyLocalUserRequest; it completes the step started by UpdateLocalUser.
 */
public class VerifyLocalUser implements ApiRequest<VerifyLocalUserRequest, HcSystem, ApiResult, ApiError> {

    private HttpClient httpClient;

    public VerifyLocalUser(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<VerifyLocalUserRequest> getRequestClass() {
        return VerifyLocalUserRequest.class;
    }

    @Override
    public void execute(final VerifyLocalUserRequest request, HcSystem hcSystem,
                        final ApiCallback<ApiResult, ApiError> callback) {

        // The code is the only key of the body, built with singletonMap, and the POST carries the
        // HcSystem's credentials.
        httpClient.post(
                hcSystem.buildUrl("/api/users/local/verify"),
                JsonMapper.getInstance().toJson(Collections.singletonMap("code", request.getCode())),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // Nothing is read from the reply; an empty ApiResult marks an accepted
                        // code.
                        callback.onSuccess(new ApiResult());
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // A wrong code comes back here as an ApiError and is forwarded untouched,
                        // so the caller decides whether to ask again.
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
