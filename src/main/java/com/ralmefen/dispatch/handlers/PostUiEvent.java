/*
 * Sends the same UI event as the query-string handler, but as a JSON POST body to
 * plugins/callUIEvent. execute builds the body from the request's four fields and logs it. It then
 * posts the body with the HcSystem's credentials. The reply body is discarded: success yields an
 * empty ApiResult, and errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.PostUiEventRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;

import com.google.gson.JsonObject;

public class PostUiEvent implements ApiRequest<PostUiEventRequest, HcSystem,
        ApiResult, ApiError> {

    protected HttpClient httpClient;

    public PostUiEvent(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<PostUiEventRequest> getRequestClass() {
        return PostUiEventRequest.class;
    }

    @Override
    public void execute(
            final PostUiEventRequest request, HcSystem hcSystem,
            final ApiCallback<ApiResult, ApiError> callback) {

        // All four properties go into the body unconditionally; unlike the GET variant, an empty
        // value is still sent.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceID", request.getDeviceId());
        jsonObject.addProperty("elementName", request.getElementName());
        jsonObject.addProperty("eventType", request.getEventType());
        jsonObject.addProperty("value", request.getValue());
        // The serialized body is both logged and sent, so the log shows exactly what was posted.
        String jsonString = jsonObject.toString();

        BaseApplication.logCustom("SOURCE:", jsonString);

        httpClient.post(
                hcSystem.buildUrl("/api/plugins/callUIEvent"),
                jsonString,
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        handleResponse(rawContent);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        handleError(error);
                    }

                    public void handleResponse(String rawContent) {

                        // The response text is not read; every success produces a new empty
                        // ApiResult.
                        callback.onSuccess(new ApiResult());
                    }

                    public void handleError(ApiError error) {

                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
