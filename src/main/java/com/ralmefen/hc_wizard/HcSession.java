/*
 * What the app knows about the Home Center it is connected to for as long as the connection
 * lasts: the system and whether it offers an update. clear forgets the update offer, as when
 * switching to another Home Center.
 */
package com.ralmefen.hc_wizard;

import com.ralmefen.backend.api.connection.ConnectionSettings;
import com.ralmefen.backend.model.hc_system.HcSystem;

public class HcSession {

    private final HcSystem hcSystem;
    private boolean updateAvailable;

    public HcSession(HcSystem hcSystem, boolean updateAvailable) {
        this.hcSystem = hcSystem;
        this.updateAvailable = updateAvailable;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void clear() {
        updateAvailable = false;
    }

    public ConnectionSettings.ConnectionMode getConnectionMode() {
        return hcSystem != null && hcSystem.isInRemote()
                ? ConnectionSettings.ConnectionMode.REMOTE : ConnectionSettings.ConnectionMode.LOCAL;
    }
}
