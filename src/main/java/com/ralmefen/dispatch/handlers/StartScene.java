/*
 * Runs an action of a scene (start) with a POST to the scene's action path. The device the start
 * came from, when there is one, goes as the only argument. The reply body is not read.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.StartSceneRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class StartScene implements ApiRequest<StartSceneRequest, HcSystem, ApiResult, ApiError> {

    private HttpClient httpClient;

    public StartScene(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<StartSceneRequest> getRequestClass() {
        return StartSceneRequest.class;
    }

    @Override
    public void execute(StartSceneRequest request, HcSystem hcSystem, final ApiCallback<ApiResult, ApiError> callback) {
        // Example: scene 5, action start gives POST /api/scenes/5/action/start with {"args":[]}.
        JsonObject body = new JsonObject();
        JsonArray args = new JsonArray();
        if (request.getDeviceId() != null) {
            args.add(request.getDeviceId());
        }
        body.add("args", args);

        httpClient.post(
                hcSystem.buildUrl("/api/scenes/" + request.getSceneId() + "/action/" + request.getAction()),
                body.toString(),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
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
