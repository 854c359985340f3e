/*
 * The controller's update state as /api/update reports it: whether a newer version is available,
 * which one, the version installed and whether the update must be taken. Read by Gson.
 */
package com.ralmefen.dispatch.results;

public class UpdateInfo {

    private boolean available;
    private String version;
    private String currentVersion;
    private boolean mandatory;

    public boolean isAvailable() {
        return available;
    }

    public String getVersion() {
        return version;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
