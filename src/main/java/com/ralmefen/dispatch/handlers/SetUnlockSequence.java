/*
 * Sends a new unlock code for one device to the controller as a PUT to that device's
 * setUnlockSequence action. toJson turns the request's digit list into the body before the call.
 * execute builds the device-specific path and resolves it through hcSystem.buildUrl. The response
 * text goes back to the caller unparsed, and client errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.customViews.KeyFobCodeEnterView;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.SetUnlockSequenceRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class SetUnlockSequence implements ApiRequest<SetUnlockSequenceRequest, HcSystem,
        String, ApiError> {

    private HttpClient httpClient;

    public SetUnlockSequence(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<SetUnlockSequenceRequest> getRequestClass() {
        return SetUnlockSequenceRequest.class;
    }

    @Override
    public void execute(SetUnlockSequenceRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        String json = toJson(request);
        // Example: device id 12 gives /api/devices/12/action/setUnlockSequence, which buildUrl
        // turns into a full controller URL.
        String uri = "/api/devices/" + request.getDeviceId() + "/action/setUnlockSequence";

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

                        // The body is not inspected; any reply the client reports as success is
                        // passed on as raw text.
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
     * The whole code is sent as one positional argument, so the digits sit in an array nested
     * inside "args". Example: digit values a, b, c give {"args":[[a,b,c]]}. The method is
     * protected, so a subclass can replace the body format.
     */
    protected String toJson(SetUnlockSequenceRequest request) {

        JsonObject jsonObject = new JsonObject();
        JsonArray argArray = new JsonArray();
        argArray.add(toJsonArray(request.getCode()));
        jsonObject.add("args", argArray);

        return jsonObject.toString();
    }

    /**
     * Digits keep the list's order. An empty list yields [], making the body {"args":[[]]}.
     */
    private JsonArray toJsonArray(List<KeyFobCodeEnterView.Digit> code) {

        JsonArray valuesArray = new JsonArray();
        for (KeyFobCodeEnterView.Digit digit : code) {
            valuesArray.add(digit.getValue());
        }

        return valuesArray;
    }
}
