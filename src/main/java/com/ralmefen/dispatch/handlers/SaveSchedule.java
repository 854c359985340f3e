/*
 * Makes a heating schedule (heating zone) with a POST to panels/heating, or changes an existing
 * one with a PUT to its path, sending {"name":n,"properties":{"rooms":[ids]}}. The reply text is
 * returned as it is, and errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.SaveScheduleRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Unlike the handlers that answer with ApiResult, the result type here is String, so the caller
 * gets the controller's reply text untouched and must parse it itself.
 */
public class SaveSchedule implements ApiRequest<SaveScheduleRequest, HcSystem, String, ApiError> {

    private HttpClient httpClient;

    public SaveSchedule(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<SaveScheduleRequest> getRequestClass() {
        return SaveScheduleRequest.class;
    }

    @Override
    public void execute(SaveScheduleRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        // Room ids are copied in the order getRoomIds yields them; for example, ids 3 and 7 give
        // properties {"rooms":[3,7]}.
        JsonArray rooms = new JsonArray();
        for (Integer roomId : request.getRoomIds()) {
            rooms.add(roomId);
        }
        JsonObject properties = new JsonObject();
        properties.add("rooms", rooms);
        JsonObject body = new JsonObject();
        body.addProperty("name", request.getName());
        // The rooms array sits under properties, not at the top level of the body, next to the
        // name.
        body.add("properties", properties);

        // One adapter serves both the POST and the PUT branch, so success and failure reach the
        // caller the same way whichever verb is sent.
        ApiCallback<String, ApiError> forward = new ApiCallback<String, ApiError>() {

            @Override
            public void onSuccess(String rawContent) {
                callback.onSuccess(rawContent);
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        };
        // The options are built before the branch so that both requests carry the same credentials
        // from the HcSystem.
        RequestOptions options = new RequestOptions().withCredentials(hcSystem.getCredentials());
        // A null zone id chooses creation; any other id, for example 4, chooses PUT
        // /api/panels/heating/4 with the same body.
        if (request.getZoneId() == null) {
            httpClient.post(hcSystem.buildUrl("/api/panels/heating"), body.toString(), forward, null, options);
        } else {
            httpClient.put(hcSystem.buildUrl("/api/panels/heating/" + request.getZoneId()), body.toString(), forward, null, options);
        }
    }
}
