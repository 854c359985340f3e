/*
 * Reads the list of heating zones from the controller's heating panel and turns each entry of the
 * JSON array into a HeatingZone. A body that does not parse becomes a ParsingError; transport
 * errors reach the caller unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.dispatch.requests.HeatingZonesRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Same shape as GetHeatingZone, but for the whole list: one GET, one array, one outcome for the
 * caller.
 */
public class GetHeatingZones implements ApiRequest<HeatingZonesRequest, HcSystem,
        List<HeatingZone>, ApiError> {

    private HttpClient httpClient;

    public GetHeatingZones(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<HeatingZonesRequest> getRequestClass() {
        return HeatingZonesRequest.class;
    }

    @Override
    public void execute(HeatingZonesRequest request, HcSystem hcSystem, final ApiCallback<List<HeatingZone>, ApiError> callback) {

        httpClient.get(
                hcSystem.buildUrl("/api/panels/heating"),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // Created before parsing so the loop can fill it; it reaches the caller
                        // only if every entry parsed.
                        List<HeatingZone> zones = new ArrayList<>();
                        try {
                            JSONArray array = new JSONArray(rawContent);
                            for (int i = 0; i < array.length(); i++) {
                                // Zones keep array order. If the entry at index 2 of 5 fails, the
                                // two zones already added are discarded and nothing partial is
                                // delivered.
                                zones.add(HeatingZone.fromJson(array.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            callback.onFailure(new ParsingError("parsing error"));
                            // Returning skips the success call below, so exactly one of onFailure
                            // or onSuccess runs.
                            return;
                        }
                        callback.onSuccess(zones);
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
