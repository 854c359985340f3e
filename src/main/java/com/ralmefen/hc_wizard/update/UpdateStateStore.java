/*
 * Keeps the state of an unfinished update in the shared cache from ServiceLocator as one JSON
 * string, and can read it back or clear it. saveUpdate turns its five arguments into a
 * SavedUpdate, serializes and logs it, then hands the string to the cache. getSavedUpdate runs
 * those steps in reverse.
 */
package com.ralmefen.hc_wizard.update;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystemRalmefenID;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.hc_wizard.update.Updater;
import com.ralmefen.logging.Logger;

public class UpdateStateStore {

    public UpdateStateStore() {
    }

    public void saveUpdate(HcSystemRalmefenID hcSystem, Updater.UpdaterType updaterTypeType, String updatingVersion, String updateStatus, String currentHcVersion) {
        SavedUpdate savedUpdate = new SavedUpdate(hcSystem, updaterTypeType, updatingVersion, updateStatus, currentHcVersion);
        String savedUpdatingString = JsonMapper.getInstance().toJson(savedUpdate);
        Logger.log("savedUpdatingString: " + savedUpdatingString);
        ServiceLocator.getInstance().getSharedCache().setHcUpdateData(savedUpdatingString);
    }

    public void clearSavedUpdate() {
        ServiceLocator.getInstance().getSharedCache().clearHcUpdateData();
    }

    public SavedUpdate getSavedUpdate() {
        String getSavedUpdateData = ServiceLocator.getInstance().getSharedCache().getHcUpdateData();
        Logger.log("getSavedUpdateData: " + getSavedUpdateData);
        // A null string from the cache means nothing was saved, so null is returned instead of
        // being parsed. UpdatePresenter takes that null as its cue to start a new update rather
        // than restore one.
        if (getSavedUpdateData != null)
            return JsonMapper.getInstance().fromJson(getSavedUpdateData, SavedUpdate.class);
        else
            return null;
    }

}
