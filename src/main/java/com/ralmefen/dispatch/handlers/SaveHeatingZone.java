/*
 * Sends a heating zone's settings to the controller with a PUT of the zone's JSON to that zone's
 * path of the heating panel. The raw reply is returned, and errors are forwarded as received.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.SaveHeatingZoneRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONException;

/**
 * Two kinds of failure reach the same callback: a ParsingError raised locally before sending, and
 * the client's ApiError after sending.
 */
public class SaveHeatingZone implements ApiRequest<SaveHeatingZoneRequest, HcSystem,
        String, ApiError> {

    /**
     * Set once by the constructor; execute uses it for the PUT.
     */
    private HttpClient httpClient;

    public SaveHeatingZone(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<SaveHeatingZoneRequest> getRequestClass() {
        return SaveHeatingZoneRequest.class;
    }

    @Override
    public void execute(SaveHeatingZoneRequest request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        String body;
        try {
            // toJson can throw JSONException; because the body is built first, no PUT is sent for
            // a zone that fails to serialise.
            body = request.getZone().toJson().toString();
        } catch (JSONException e) {
            callback.onFailure(new ParsingError("zone not writable"));
            // The return stops execute after the failure is reported, so the caller gets a
            // ParsingError with the text zone not writable and nothing else.
            return;
        }

        // getZone() is called again here for the id, so zone 3 gives /api/panels/heating/3; the
        // body is the JSON text built above.
        httpClient.put(
                hcSystem.buildUrl("/api/panels/heating/" + request.getZone().getId()),
                body,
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
