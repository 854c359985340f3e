/*
 * Sets the e-mail and password of the controller's own user: PUT /api/users/local, sent with the
 * HcSystem's (current) credentials. The controller then mails a code to the e-mail. The reply body
 * is not read; errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.UpdateLocalUserRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered for UpdateLocalUserRequest; the verification step that follows is a separate request,
 * handled by VerifyLocalUser.
 */
public class UpdateLocalUser implements ApiRequest<UpdateLocalUserRequest, HcSystem, ApiResult, ApiError> {

    private HttpClient httpClient;

    public UpdateLocalUser(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<UpdateLocalUserRequest> getRequestClass() {
        return UpdateLocalUserRequest.class;
    }

    @Override
    public void execute(final UpdateLocalUserRequest request, HcSystem hcSystem,
                        final ApiCallback<ApiResult, ApiError> callback) {

        // Both strings are put into one HashMap, so the body always has the keys email and
        // password, in whatever order the HashMap yields.
        Map<String, String> body = new HashMap<>();
        body.put("email", request.getEmail());
        body.put("password", request.getPassword());

        // The request authenticates with the credentials the HcSystem holds now; this handler does
        // not change them after success.
        httpClient.put(
                hcSystem.buildUrl("/api/users/local"),
                JsonMapper.getInstance().toJson(body),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // An empty ApiResult tells the caller that the change was sent; rawContent
                        // is not read.
                        callback.onSuccess(new ApiResult());
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // Errors are passed on as received, so the caller can tell a refused
                        // change from a network failure by the ApiError it gets.
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
