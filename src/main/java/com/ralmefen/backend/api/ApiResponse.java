/*
 * The outcome of a successful connect: the Home Center whose data is now loaded and how it was
 * reached.
 */
package com.ralmefen.backend.api;

import com.ralmefen.backend.api.connection.ConnectionSettings.ConnectionMode;
import com.ralmefen.backend.model.hc_system.HcSystem;

public class ApiResponse {

    private final HcSystem hcSystem;
    private final ConnectionMode connectionMode;

    public ApiResponse(HcSystem hcSystem, ConnectionMode connectionMode) {
        this.hcSystem = hcSystem;
        this.connectionMode = connectionMode;
    }

    public HcSystem getHcSystem() {
        return hcSystem;
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }
}
