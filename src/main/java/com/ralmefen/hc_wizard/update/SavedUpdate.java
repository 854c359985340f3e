/*
 * A snapshot of an interrupted update that can be written to JSON and read back to resume it. It
 * holds the HC system, the updater type, the version being installed, the updater's status string
 * and the HC version at save time. Values are set once in the constructor and only read
 * afterwards.
 */
package com.ralmefen.hc_wizard.update;

import com.ralmefen.backend.model.hc_system.HcSystemRalmefenID;
import com.ralmefen.hc_wizard.update.Updater;
import com.google.gson.annotations.SerializedName;

public class SavedUpdate {
    @SerializedName("hcSystem")
    private HcSystemRalmefenID hcSystem;
    @SerializedName("updaterTypeType")
    private Updater.UpdaterType updaterTypeType;
    @SerializedName("updatingVersion")
    private String updatingVersion;
    @SerializedName("updateStatus")
    private String updateStatus;
    @SerializedName("currentHcVersion")
    private String currentHcVersion;

    public SavedUpdate(HcSystemRalmefenID hcSystem, Updater.UpdaterType updaterTypeType, String updatingVersion, String updateStatus, String currentHcVersion) {
        this.hcSystem = hcSystem;
        this.updaterTypeType = updaterTypeType;
        this.updatingVersion = updatingVersion;
        this.updateStatus = updateStatus;
        this.currentHcVersion = currentHcVersion;
    }

    public HcSystemRalmefenID getHcSystem() {
        return hcSystem;
    }

    public Updater.UpdaterType getUpdaterTypeType() {
        return updaterTypeType;
    }

    public String getUpdatingVersion() {
        return updatingVersion;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public String getCurrentHcVersion() {
        return currentHcVersion;
    }
}
