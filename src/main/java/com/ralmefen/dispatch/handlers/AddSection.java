/*
 * Makes a section with a POST of {"name":n} to sections. The reply text is returned as it is,
 * and errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.AddSectionRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import com.google.gson.JsonObject;

/**
 * Handles an AddSectionRequest against one HcSystem and reports the reply as a String or an
 * ApiError.
 */
public class AddSection implements ApiRequest<AddSectionRequest, HcSystem, String, ApiError> {

    private HttpClient httpClient;

    public AddSection(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<AddSectionRequest> getRequestClass() {
        return AddSectionRequest.class;
    }

    @Override
    public void execute(AddSectionRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        // Built with Gson's JsonObject so the name is escaped, e.g. name "Ground floor" becomes
        // {"name":"Ground floor"}.
        JsonObject body = new JsonObject();
        body.addProperty("name", request.getName());

        // The URL comes from the system via buildUrl and its credentials ride in the
        // RequestOptions, so the call goes to the HcSystem passed in.
        httpClient.post(
                hcSystem.buildUrl("/api/sections"),
                body.toString(),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // Passed on unparsed; callers read the reply themselves.
                        callback.onSuccess(rawContent);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // No mapping or retry: the caller gets the HttpClient's error object
                        // unchanged.
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
