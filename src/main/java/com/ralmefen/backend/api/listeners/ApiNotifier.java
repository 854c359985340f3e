/*
 * Connects the app to a Home Center: the system becomes the one the ApiClient sends to, the
 * connection mode follows how the system is reached, and the home is loaded through the
 * HcConnection. The callback hears of the load's outcome.
 */
package com.ralmefen.backend.api.listeners;

import com.ralmefen.backend.api.ApiResponse;
import com.ralmefen.backend.api.HcConnection;
import com.ralmefen.backend.api.connection.ConnectionNotifier;
import com.ralmefen.backend.api.connection.ConnectionState;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class ApiNotifier implements ConnectionNotifier {

    private final HcConnection connection;
    private final ConnectionState state = new ConnectionState();

    public ApiNotifier(HcConnection connection) {
        this.connection = connection;
    }

    @Override
    public void connect(HcSystem hcSystem, ApiCallback<ApiResponse, ApiError> callback) {
        ServiceLocator.getInstance().getApiClient().setHcSystem(hcSystem);
        state.setConnectionMode(hcSystem.isInRemote() ? ConnectionMode.REMOTE : ConnectionMode.LOCAL);
        connection.load(hcSystem, callback);
    }

    @Override
    public ConnectionMode getConnectionMode() {
        return state.getConnectionMode();
    }
}
