/*
 * Moves a device to another room with a PUT of {"roomID":r} to the device's path. The raw reply
 * is returned, and errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.MoveDeviceRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import com.google.gson.JsonObject;

/**
 * Unlike SaveDevice, this handler's body carries only roomID and no name.
 */
public class MoveDevice implements ApiRequest<MoveDeviceRequest, HcSystem, String, ApiError> {

    /**
     * Set once by the constructor; execute uses it for the single PUT.
     */
    private HttpClient httpClient;

    public MoveDevice(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<MoveDeviceRequest> getRequestClass() {
        return MoveDeviceRequest.class;
    }

    /**
     * Nothing is checked before sending; the ids are used as the request returns them.
     */
    @Override
    public void execute(MoveDeviceRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        JsonObject body = new JsonObject();
        // The room id is the body's only property, so a request for room 5 sends a body with
        // roomID 5 and nothing else.
        body.addProperty("roomID", request.getRoomId());

        // The device id is appended to the path, so device 12 gives /api/devices/12. The body is
        // the JSON text of the object built above, sent with the HcSystem's credentials.
        httpClient.put(
                hcSystem.buildUrl("/api/devices/" + request.getDeviceId()),
                body.toString(),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        callback.onSuccess(rawContent);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
