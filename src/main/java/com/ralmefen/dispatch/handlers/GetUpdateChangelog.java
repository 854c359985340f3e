/*
 * Reads the changes of the version the controller offers from /api/update/changelog and hands the
 * caller the text under "changelog". A reply without it becomes a ParsingError.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.UpdateChangelogRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiRequest directly rather than extending GetJson; execute turns the reply into a
 * single string inside its callback.
 */
public class GetUpdateChangelog implements ApiRequest<UpdateChangelogRequest, HcSystem, String, ApiError> {

    /**
     * Supplied once through the constructor; every execute call sends through it.
     */
    private HttpClient httpClient;

    public GetUpdateChangelog(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<UpdateChangelogRequest> getRequestClass() {
        return UpdateChangelogRequest.class;
    }

    /**
     * The request is not read: the path is fixed, and only hcSystem supplies the base URL and the
     * credentials.
     */
    @Override
    public void execute(final UpdateChangelogRequest request, HcSystem hcSystem,
                        final ApiCallback<String, ApiError> callback) {

        httpClient.get(
                hcSystem.buildUrl("/api/update/changelog"),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        try {
                            // A body that is not a JSON object, or that has no changelog key,
                            // throws JSONException. On success the caller gets only that one
                            // value, and the rest of the reply is dropped.
                            callback.onSuccess(new JSONObject(rawContent).getString("changelog"));
                        } catch (JSONException e) {
                            // The caller receives a ParsingError instead of the body, so it cannot
                            // tell which of the two cases occurred.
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
