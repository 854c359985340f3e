/*
 * Connects the app to a Home Center and tells how it is reached.
 */
package com.ralmefen.backend.api.connection;

import com.ralmefen.backend.api.ApiResponse;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public interface ConnectionNotifier extends ConnectionSettings {

    void connect(HcSystem hcSystem, ApiCallback<ApiResponse, ApiError> callback);
}
