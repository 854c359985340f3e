/*
 * Sets a device's idle timeout by sending a PUT to its setIdleTimeout action on the controller.
 * toJson wraps the timeout as the single entry of an "args" array. execute sends it with the
 * HcSystem's local credentials. On success the raw response text is returned, and errors are
 * forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.SetIdleTimeoutRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class SetIdleTimeout implements ApiRequest<SetIdleTimeoutRequest, HcSystem,
        String, ApiError> {

    private HttpClient httpClient;

    public SetIdleTimeout(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<SetIdleTimeoutRequest> getRequestClass() {
        return SetIdleTimeoutRequest.class;
    }

    @Override
    public void execute(SetIdleTimeoutRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {

        String json = toJson(request);
        // Example: device id 4 yields /api/devices/4/action/setIdleTimeout before buildUrl adds
        // the controller address.
        String uri = "/api/devices/" + request.getDeviceId() + "/action/setIdleTimeout";

        httpClient.put(
                hcSystem.buildUrl(uri),
                json,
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

                        // The response is not parsed; the caller gets the raw text.
                        callback.onSuccess(rawContent);
                    }

                    public void handleError(ApiError error) {

                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }

    /**
     * The timeout is the only positional argument: a timeout t produces {"args":[t]}. The method
     * is protected so that a subclass can change the body.
     */
    protected String toJson(SetIdleTimeoutRequest request) {

        JsonObject jsonObject = new JsonObject();
        JsonArray argArray = new JsonArray();
        argArray.add(request.getTimeout());
        jsonObject.add("args", argArray);

        return jsonObject.toString();
    }
}
