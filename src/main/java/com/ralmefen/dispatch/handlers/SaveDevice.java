/*
 * Names a device and puts it into a room with a PUT of {"name":n,"roomID":r} to the device's
 * path. The reply text is returned as it is, and errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.SaveDeviceRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import com.google.gson.JsonObject;

/**
 * Works like MoveDevice, but the body also carries the name, sent in one PUT to the same device
 * path.
 */
public class SaveDevice implements ApiRequest<SaveDeviceRequest, HcSystem, String, ApiError> {

    /**
     * Set once by the constructor; execute sends the PUT through it.
     */
    private HttpClient httpClient;

    public SaveDevice(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<SaveDeviceRequest> getRequestClass() {
        return SaveDeviceRequest.class;
    }

    @Override
    public void execute(SaveDeviceRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        JsonObject body = new JsonObject();
        // Gson's addProperty writes a null name as JSON null rather than leaving the key out, so
        // the body always has both keys.
        body.addProperty("name", request.getName());
        // For device 12 the PUT goes to /api/devices/12, with name first and roomID second in the
        // body.
        body.addProperty("roomID", request.getRoomId());

        httpClient.put(
                hcSystem.buildUrl("/api/devices/" + request.getDeviceId()),
                body.toString(),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // The reply text goes to the caller without parsing, so any reply the
                        // client counts as a success is a success here.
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
