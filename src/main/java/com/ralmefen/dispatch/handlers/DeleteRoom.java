/*
 * Takes a room out of the home with a DELETE of the room's path. The reply text is returned as
 * it is, and errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.DeleteRoomRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

/**
 * The reply is not parsed: whatever text the controller sends back on success becomes the result
 * unchanged.
 */
public class DeleteRoom implements ApiRequest<DeleteRoomRequest, HcSystem, String, ApiError> {

    private HttpClient httpClient;

    public DeleteRoom(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<DeleteRoomRequest> getRequestClass() {
        return DeleteRoomRequest.class;
    }

    @Override
    public void execute(DeleteRoomRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        httpClient.delete(
                hcSystem.buildUrl("/api/rooms/" + request.getRoomId()),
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
