/*
 * The live connection to the hub: the HubApi plus loading the home from it and taking in the state
 * changes and events it reports. HcConnection is the implementation.
 */
package com.ralmefen.backend.api;

import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import org.json.JSONObject;

public interface HubConnection extends HubApi {

    void load(HcSystem hcSystem, ApiCallback<ApiResponse, ApiError> callback);

    void sendEvents(JSONObject refresh);
}
