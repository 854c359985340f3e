/*
 * Triggers a UI event on a plugin device through a GET to plugins/callUIEvent, with the device id,
 * element name, event type and an optional value in the query string. buildValueParam decides
 * whether the value parameter is present. The reply body is discarded and success becomes an empty
 * ApiResult. Client errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import android.net.Uri;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.CallUiEventRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;

public class CallUiEvent implements ApiRequest<CallUiEventRequest, HcSystem,
        ApiResult, ApiError> {

    /**
     * Protected so that subclasses can reuse the client.
     */
    protected HttpClient httpClient;

    public CallUiEvent(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<CallUiEventRequest> getRequestClass() {
        return CallUiEventRequest.class;
    }

    @Override
    public void execute(
            final CallUiEventRequest request, HcSystem hcSystem,
            final ApiCallback<ApiResult, ApiError> callback) {

        httpClient.get(
                hcSystem.buildUrl(
                        "/api/plugins/callUIEvent?deviceID="
                                + request.getDeviceId()
                                + "&elementName=" + request.getElementName()
                                + "&eventType=" + request.getEventType()
                                + buildValueParam(request)),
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

                        // Any reply the client reports as success yields a fresh empty ApiResult;
                        // the response text is ignored.
                        callback.onSuccess(new ApiResult());
                    }

                    public void handleError(ApiError error) {

                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }

    /**
     * A null or empty-string value drops the parameter entirely; other values are URL-encoded, a
     * space as %20. Example: value "on" appends "&value=on", while value "" appends nothing.
     */
    private String buildValueParam(CallUiEventRequest request) {

        String value = request.getValue();
        if (value == null || "".equals(value)) {
            return "";
        }
        return "&value=" + Uri.encode(value);
    }
}
