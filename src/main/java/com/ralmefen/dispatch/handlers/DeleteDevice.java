/*
 * Takes a device out of the home with a DELETE of the device's path. The reply text is returned
 * as it is, and errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.DeleteDeviceRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

/**
 * Unlike the GetJson-based handlers, the reply is not parsed: the raw reply text is the result
 * handed to the caller.
 */
public class DeleteDevice implements ApiRequest<DeleteDeviceRequest, HcSystem, String, ApiError> {

    private HttpClient httpClient;

    public DeleteDevice(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<DeleteDeviceRequest> getRequestClass() {
        return DeleteDeviceRequest.class;
    }

    @Override
    public void execute(DeleteDeviceRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        httpClient.delete(
                hcSystem.buildUrl("/api/devices/" + request.getDeviceId()),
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
