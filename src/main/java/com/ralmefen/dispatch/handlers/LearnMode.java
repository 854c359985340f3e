/*
 * Turns the controller's learn mode on or off with a POST to devices/learnMode/start or
 * devices/learnMode/stop; while it is on, the controller takes in the next device that announces
 * itself. The reply text is returned as it is, and errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.LearnModeRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

public class LearnMode implements ApiRequest<LearnModeRequest, HcSystem, String, ApiError> {

    private HttpClient httpClient;

    public LearnMode(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<LearnModeRequest> getRequestClass() {
        return LearnModeRequest.class;
    }

    @Override
    public void execute(LearnModeRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        httpClient.post(
                hcSystem.buildUrl("/api/devices/learnMode/" + (request.isStart() ? "start" : "stop")),
                null,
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
