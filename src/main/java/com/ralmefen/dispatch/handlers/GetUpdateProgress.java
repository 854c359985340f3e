/*
 * Reads the state of the controller's running update from /api/update/progress and hands the
 * caller its "status" value (for example DOWNLOADING, INSTALLING, DONE or FAILED). A reply without
 * that key becomes a ParsingError; transport errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.UpdateProgressRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the same shape as the changelog and terms readers: a direct ApiRequest whose callback pulls
 * one string field out of the JSON reply.
 */
public class GetUpdateProgress implements ApiRequest<UpdateProgressRequest, HcSystem, String, ApiError> {

    /**
     * Given once in the constructor and used for the single GET in execute.
     */
    private HttpClient httpClient;

    public GetUpdateProgress(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<UpdateProgressRequest> getRequestClass() {
        return UpdateProgressRequest.class;
    }

    /**
     * The request object is never read; each call asks for the same fixed path with the HcSystem's
     * credentials.
     */
    @Override
    public void execute(final UpdateProgressRequest request, HcSystem hcSystem,
                        final ApiCallback<String, ApiError> callback) {

        httpClient.get(
                hcSystem.buildUrl("/api/update/progress"),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        try {
                            // Only the status value is handed on, and any other keys in the reply
                            // are ignored. A body that is not an object, or that lacks status,
                            // throws JSONException.
                            callback.onSuccess(new JSONObject(rawContent).getString("status"));
                        } catch (JSONException e) {
                            // No partial result is delivered; for this reply the caller gets this
                            // ParsingError and never onSuccess.
                            callback.onFailure(new ParsingError("parsing error"));
                        }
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
