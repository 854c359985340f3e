/*
 * Runs the heating-zone requests through the backend ApiClient: the list of zones, one zone, and
 * writing a zone's settings back. Writes report through ModeChangeCallback, which only tells
 * whether the controller took the new settings.
 */
package com.ralmefen.backend.requests;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.dispatch.requests.HeatingZoneRequest;
import com.ralmefen.dispatch.requests.HeatingZonesRequest;
import com.ralmefen.dispatch.requests.SaveHeatingZoneRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.List;

public class HeatingZoneRequests {

    public interface ModeChangeCallback {
        void onSuccess();

        void onFailure();
    }

    public void loadZones(ApiCallback<List<HeatingZone>, ApiError> callback) {
        ServiceLocator.getInstance().getApiClient().execute(new HeatingZonesRequest(), callback);
    }

    public void loadZone(int id, ApiCallback<HeatingZone, ApiError> callback) {
        ServiceLocator.getInstance().getApiClient().execute(new HeatingZoneRequest(id), callback);
    }

    public void saveZone(HeatingZone zone, final ModeChangeCallback callback) {
        ServiceLocator.getInstance().getApiClient().execute(new SaveHeatingZoneRequest(zone), new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure();
            }
        });
    }
}
