/*
 * Sets the alarm PIN of the controller's own user: PUT /api/users/local/pin, sent with the
 * HcSystem's credentials. The reply body is not read; errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.SetAlarmPinRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import java.util.Collections;

/**
 * Registered for SetAlarmPinRequest; its only state is the HttpClient given to the constructor.
 */
public class SetAlarmPin implements ApiRequest<SetAlarmPinRequest, HcSystem, ApiResult, ApiError> {

    private HttpClient httpClient;

    public SetAlarmPin(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<SetAlarmPinRequest> getRequestClass() {
        return SetAlarmPinRequest.class;
    }

    @Override
    public void execute(final SetAlarmPinRequest request, HcSystem hcSystem,
                        final ApiCallback<ApiResult, ApiError> callback) {

        // The PIN travels in a body with the single key pin, built by singletonMap, while
        // authentication comes from the HcSystem's credentials in RequestOptions.
        httpClient.put(
                hcSystem.buildUrl("/api/users/local/pin"),
                JsonMapper.getInstance().toJson(Collections.singletonMap("pin", request.getPin())),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // The reply body is not parsed; a new empty ApiResult tells the caller the
                        // controller accepted the request.
                        callback.onSuccess(new ApiResult());
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // A refused PIN or a network failure arrives here as an ApiError and is
                        // passed on as it is, so the caller decides what to show or retry.
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
