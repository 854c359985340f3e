/*
 * Asks the controller to exchange the sort positions of two rooms with a PUT to mobile/sortOrder.
 * toJson builds the body from the request's from and to values plus fixed type and action fields.
 * execute sends it with the HcSystem's credentials. Success is reported as an empty ApiResult,
 * ignoring the reply body, and errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.SwapRoomsRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;

import com.google.gson.JsonObject;

public class SwapRooms implements ApiRequest<SwapRoomsRequest,
        HcSystem,
        ApiResult, ApiError> {

    protected HttpClient httpClient;

    public SwapRooms(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<SwapRoomsRequest> getRequestClass() {
        return SwapRoomsRequest.class;
    }

    @Override
    public void execute(final SwapRoomsRequest request,
                        HcSystem hcSystem,
                        final ApiCallback<ApiResult, ApiError> callback) {

        // The body is serialized before the call, so a subclass overriding toJson changes what is
        // sent.
        String json = toJson(request);

        httpClient.put(
                hcSystem.buildUrl("/api/mobile/sortOrder"),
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

                        // The reply body is discarded; reaching onSuccess is the only signal that
                        // the swap succeeded.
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
     * Example: from A and to B produce {"from":A,"to":B,"type":"room","action":"swap"}. The fixed
     * type and action mean this handler only ever requests a room swap.
     */
    protected String toJson(SwapRoomsRequest request) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("from", request.getFrom());
        jsonObject.addProperty("to", request.getTo());
        jsonObject.addProperty("type", "room");
        jsonObject.addProperty("action", "swap");

        return jsonObject.toString();
    }
}
