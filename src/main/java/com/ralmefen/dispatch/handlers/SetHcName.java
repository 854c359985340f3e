/*
 * Renames the controller: PUT /api/settings/info with the new name, sent with the HcSystem's
 * credentials. The reply body is not read; errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.SetHcNameRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import java.util.Collections;

/**
 * Registered for SetHcNameRequest; like the other settings handlers, it reports success with an
 * empty ApiResult.
 */
public class SetHcName implements ApiRequest<SetHcNameRequest, HcSystem, ApiResult, ApiError> {

    private HttpClient httpClient;

    public SetHcName(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<SetHcNameRequest> getRequestClass() {
        return SetHcNameRequest.class;
    }

    @Override
    public void execute(final SetHcNameRequest request, HcSystem hcSystem,
                        final ApiCallback<ApiResult, ApiError> callback) {

        // The JSON key is hcName, not name, even though the value comes from request.getName();
        // the body has that one key only.
        httpClient.put(
                hcSystem.buildUrl("/api/settings/info"),
                JsonMapper.getInstance().toJson(Collections.singletonMap("hcName", request.getName())),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // The new name is not read back from the reply, so a caller that shows the
                        // name must use the value it sent.
                        callback.onSuccess(new ApiResult());
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // Failures are forwarded as received, with no retry or wrapping.
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
