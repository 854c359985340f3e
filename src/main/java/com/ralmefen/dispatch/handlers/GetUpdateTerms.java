/*
 * Reads the terms of the version the controller offers from /api/update/terms and hands the caller
 * the text under "terms". A reply without it becomes a ParsingError.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.UpdateTermsRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiRequest directly; execute reduces the JSON reply to one string before the caller
 * sees it.
 */
public class GetUpdateTerms implements ApiRequest<UpdateTermsRequest, HcSystem, String, ApiError> {

    /**
     * Set by the constructor; execute sends its one GET through it.
     */
    private HttpClient httpClient;

    public GetUpdateTerms(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<UpdateTermsRequest> getRequestClass() {
        return UpdateTermsRequest.class;
    }

    /**
     * The request carries nothing used here: the path is fixed, and the base URL and credentials
     * come from hcSystem.
     */
    @Override
    public void execute(final UpdateTermsRequest request, HcSystem hcSystem,
                        final ApiCallback<String, ApiError> callback) {

        httpClient.get(
                hcSystem.buildUrl("/api/update/terms"),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        try {
                            // The text under terms is the whole result; a non-object body or a
                            // missing terms key throws JSONException.
                            callback.onSuccess(new JSONObject(rawContent).getString("terms"));
                        } catch (JSONException e) {
                            // Parse failures reach the caller as ParsingError, and the raw body is
                            // not passed on.
                            callback.onFailure(new ParsingError("parsing error"));
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // Transport failures skip parsing and are handed over as the ApiError
                        // received.
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
