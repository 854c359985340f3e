/*
 * Builds the Updater for one update: the version to install, the version the Home Center runs
 * now, and how it is reached. Through remote access the Home Center is polled less often and may
 * stay silent longer while it restarts.
 */
package com.ralmefen.hc_wizard.update;

public class UpdaterBuilder {

    private static final long LOCAL_POLL_INTERVAL = 3000;
    private static final long REMOTE_POLL_INTERVAL = 10000;
    private static final long RESTART_TIME = 5 * 60 * 1000;

    private final String updatingVersion;
    private final String currentHcVersion;

    public UpdaterBuilder(String updatingVersion, String currentHcVersion) {
        this.updatingVersion = updatingVersion;
        this.currentHcVersion = currentHcVersion;
    }

    public Updater build(Updater.UpdaterType type) {
        long interval = type == Updater.UpdaterType.REMOTE ? REMOTE_POLL_INTERVAL : LOCAL_POLL_INTERVAL;
        return new Updater(type, updatingVersion, currentHcVersion, interval, (int) (RESTART_TIME / LOCAL_POLL_INTERVAL));
    }
}
