/*
 * Reads the home's location settings (currency and default sensors) into a DefaultSettings.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.model.DefaultSettings;
import com.ralmefen.dispatch.requests.LocationSettingsRequest;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONObject;

public class GetLocationSettings extends GetJson<LocationSettingsRequest, DefaultSettings> {

    public GetLocationSettings(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<LocationSettingsRequest> getRequestClass() {
        return LocationSettingsRequest.class;
    }

    @Override
    protected String buildPath(LocationSettingsRequest request) {
        // Fixed path; nothing from the request is sent.
        return "/api/settings/location";
    }

    @Override
    protected DefaultSettings parse(String rawContent) throws Exception {
        // The body must be a JSON object; an array or malformed text throws in the JSONObject
        // constructor, and GetJson turns that into a ParsingError instead of a result.
        return DefaultSettings.fromJson(new JSONObject(rawContent));
    }
}
