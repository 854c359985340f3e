/*
 * Reads one heating zone from the controller's heating panel. A body that does not parse becomes
 * a ParsingError; transport errors reach the caller unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.dispatch.requests.HeatingZoneRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiRequest directly rather than extending GetJson, so it does its own parsing and
 * error mapping.
 */
public class GetHeatingZone implements ApiRequest<HeatingZoneRequest, HcSystem,
        HeatingZone, ApiError> {

    private HttpClient httpClient;

    public GetHeatingZone(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<HeatingZoneRequest> getRequestClass() {
        return HeatingZoneRequest.class;
    }

    @Override
    public void execute(HeatingZoneRequest request, HcSystem hcSystem, final ApiCallback<HeatingZone, ApiError> callback) {

        // The zone id goes into the path as is: zone 3 reads /api/panels/heating/3.
        httpClient.get(
                hcSystem.buildUrl("/api/panels/heating/" + request.getId()),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        HeatingZone zone;
                        try {
                            // The body must be a single JSON object, which HeatingZone.fromJson
                            // turns into the zone.
                            zone = HeatingZone.fromJson(new JSONObject(rawContent));
                        } catch (JSONException e) {
                            callback.onFailure(new ParsingError("parsing error"));
                            // The return keeps onSuccess from also running after onFailure, so the
                            // caller gets exactly one outcome.
                            return;
                        }
                        // zone is assigned only once parsing has finished, which is why success is
                        // reported outside the try.
                        callback.onSuccess(zone);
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
