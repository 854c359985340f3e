/*
 * Takes a section out of the home with a DELETE of the section's path. The reply text is
 * returned as it is, and errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.DeleteSectionRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

/**
 * No parsing happens here: the text of a successful reply is the result, and the caller receives
 * it unchanged.
 */
public class DeleteSection implements ApiRequest<DeleteSectionRequest, HcSystem, String, ApiError> {

    private HttpClient httpClient;

    public DeleteSection(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<DeleteSectionRequest> getRequestClass() {
        return DeleteSectionRequest.class;
    }

    @Override
    public void execute(DeleteSectionRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        httpClient.delete(
                hcSystem.buildUrl("/api/sections/" + request.getSectionId()),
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
