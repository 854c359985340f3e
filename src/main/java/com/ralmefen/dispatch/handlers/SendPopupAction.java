/*
 * Sends the action the user picked on a popup, with a POST naming the action and its type.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.PopupActionRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import com.google.gson.JsonObject;

/**
 * Registered for PopupActionRequest; success is reported as an empty ApiResult, so callers cannot
 * read anything the controller returns.
 */
public class SendPopupAction implements ApiRequest<PopupActionRequest, HcSystem, ApiResult, ApiError> {

    private HttpClient httpClient;

    public SendPopupAction(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<PopupActionRequest> getRequestClass() {
        return PopupActionRequest.class;
    }

    @Override
    public void execute(PopupActionRequest request, HcSystem hcSystem, final ApiCallback<ApiResult, ApiError> callback) {
        // Both fields are written with addProperty from the request's getters, so the body has
        // exactly two keys, actionId and type.
        JsonObject body = new JsonObject();
        body.addProperty("actionId", request.getActionId());
        body.addProperty("type", request.getActionType());

        // The popup id is joined into the path by string concatenation; for example, popup 9 gives
        // POST /api/notificationCenter/9/action.
        httpClient.post(
                hcSystem.buildUrl("/api/notificationCenter/" + request.getPopupId() + "/action"),
                body.toString(),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // rawContent is ignored, and each success creates its own ApiResult.
                        callback.onSuccess(new ApiResult());
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // The error object reaches the caller as received, with no retry or
                        // wrapping.
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
