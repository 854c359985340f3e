/*
 * Stores the home's position on the controller: PUT /api/settings/location with the latitude and
 * longitude, sent with the HcSystem's credentials. The reply body is not read; errors are
 * forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.actions.SaveLocationAction;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered for SaveLocationAction through getRequestClass; the ApiResult it reports carries
 * nothing from the controller's reply.
 */
public class SaveLocation implements ApiRequest<SaveLocationAction, HcSystem, ApiResult, ApiError> {

    /**
     * Set once by the constructor and used by every execute call; the handler keeps no per-request
     * state.
     */
    private HttpClient httpClient;

    public SaveLocation(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<SaveLocationAction> getRequestClass() {
        return SaveLocationAction.class;
    }

    @Override
    public void execute(final SaveLocationAction request, HcSystem hcSystem,
                        final ApiCallback<ApiResult, ApiError> callback) {

        // The two values go into a Map of Double; for example, 52.23 and 21.01 give a body with
        // latitude 52.23 and longitude 21.01, with the keys in whatever order the HashMap yields.
        Map<String, Double> body = new HashMap<>();
        body.put("latitude", request.getLatitude());
        body.put("longitude", request.getLongitude());

        // The credentials are read from the HcSystem at call time, not from the action, so the PUT
        // is made as that system's user.
        httpClient.put(
                hcSystem.buildUrl("/api/settings/location"),
                JsonMapper.getInstance().toJson(body),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // A new, empty ApiResult stands for success and rawContent is dropped.
                        callback.onSuccess(new ApiResult());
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
