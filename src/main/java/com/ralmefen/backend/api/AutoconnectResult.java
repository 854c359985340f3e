/*
 * The outcome of connecting on its own to a known Home Center: the system connected and how it
 * was reached.
 */
package com.ralmefen.backend.api;

import com.ralmefen.backend.api.connection.ConnectionSettings.ConnectionMode;
import com.ralmefen.backend.model.hc_system.HcSystem;

public class AutoconnectResult {

    private final HcSystem hcSystem;
    private final ConnectionMode connectionMode;

    public AutoconnectResult(HcSystem hcSystem, ConnectionMode connectionMode) {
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
