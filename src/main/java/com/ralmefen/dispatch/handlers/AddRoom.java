/*
 * Makes a room with a POST of {"name":n,"sectionID":s} to rooms. The reply text is returned as
 * it is, and errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.AddRoomRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import com.google.gson.JsonObject;

/**
 * Handles an AddRoomRequest against one HcSystem and reports the reply as a String or an ApiError.
 */
public class AddRoom implements ApiRequest<AddRoomRequest, HcSystem, String, ApiError> {

    private HttpClient httpClient;

    public AddRoom(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<AddRoomRequest> getRequestClass() {
        return AddRoomRequest.class;
    }

    @Override
    public void execute(AddRoomRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        // Gson's JsonObject escapes the values, and toString gives compact JSON, e.g. name
        // "Kitchen" with section 3 becomes {"name":"Kitchen","sectionID":3}.
        JsonObject body = new JsonObject();
        body.addProperty("name", request.getName());
        body.addProperty("sectionID", request.getSectionId());

        // The URL comes from the system via buildUrl, and the system's credentials travel in the
        // RequestOptions, so each call uses the HcSystem it is given.
        httpClient.post(
                hcSystem.buildUrl("/api/rooms"),
                body.toString(),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // Passed on unparsed; callers do their own reading of the reply.
                        callback.onSuccess(rawContent);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // No mapping or retry here: the caller gets the HttpClient's error object
                        // itself.
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
