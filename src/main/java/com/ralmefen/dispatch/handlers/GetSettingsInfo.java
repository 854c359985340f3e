/*
 * Reads the controller's own data (serial, MAC, software version, temperature unit, the user's
 * rights) into a ControllerInfo.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.dispatch.requests.SettingsInfoRequest;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONObject;

public class GetSettingsInfo extends GetJson<SettingsInfoRequest, ControllerInfo> {

    public GetSettingsInfo(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<SettingsInfoRequest> getRequestClass() {
        return SettingsInfoRequest.class;
    }

    @Override
    protected String buildPath(SettingsInfoRequest request) {
        return "/api/settings/info";
    }

    @Override
    protected ControllerInfo parse(String rawContent) throws Exception {
        return ControllerInfo.fromJson(new JSONObject(rawContent));
    }
}
