/*
 * Drives the update step of the wizard. On attach it either resumes an update saved in
 * UpdateStateStore or starts the updater held by the wizard condition. Updater callbacks become
 * flow tags. The saved record is written on a Wi-Fi error or when the screen pauses mid-update,
 * and cleared on completion, failure, error, or a pause with nothing running.
 */
package com.ralmefen.hc_wizard.update;

import com.ralmefen.backend.model.hc_system.HcSystemRalmefenID;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.hc_wizard.update.UpdateListener;
import com.ralmefen.hc_wizard.update.Updater;
import com.ralmefen.hc_wizard.update.UpdaterBuilder;
import com.ralmefen.logging.Logger;
import com.ralmefen.mvp.BasePresenter;

public class UpdatePresenter extends BasePresenter<UpdateStateStore, UpdateContract.View2> implements UpdateContract.Presenter<UpdateStateStore> {

    private WizardCondition wizard;
    private Updater updater;

    @Override
    public void attachView(UpdateContract.View2 view) {
        // wizard and updater are read by startOrRestartUpdate and by onViewAttached, so they are
        // set first. On the restore path updater is replaced again below.
        wizard = (WizardCondition) flow.getCondition();
        updater = wizard.getUpdater();
        startOrRestartUpdate();
        super.attachView(view);
    }

    private void startOrRestartUpdate() {
        Logger.log("UpdatingPresenter startOrRestartUpdate");
        SavedUpdate savedUpdate = model.getSavedUpdate();
        if (savedUpdate != null) {
            Logger.log("UpdatingPresenter restarting");
            wizard.setHcSystem(savedUpdate.getHcSystem());
            // A new updater is built from the saved target version, saved HC version and saved
            // type, then stored back in the condition so later steps see it. The field is then
            // re-read from the condition.
            wizard.setUpdater(new UpdaterBuilder(savedUpdate.getUpdatingVersion(), savedUpdate.getCurrentHcVersion()).build(savedUpdate.getUpdaterTypeType()));
            updater = wizard.getUpdater();
            // Unlike startUpdate, the listener is handed over through restore together with the
            // saved status string, and start is not called on this path.
            updater.restore(createListener(), wizard.getHcSystem(), savedUpdate.getUpdateStatus());
        } else {
            startUpdate();
        }
    }

    private UpdateListener createListener() {
        return new UpdateListener() {

            @Override
            public void onUpdateFinished() {
                // handled the same way as a completed update
                onUpdateComplete();
            }

            @Override
            public void onUpdateComplete() {
                model.clearSavedUpdate();
                flow.handleTag(new TagHolder("UPDATE_COMPLETE"));
            }

            @Override
            public void onResumeRequested() {
                // This uses the updater field at call time, so after a restore it reaches the
                // rebuilt updater.
                updater.setActive(true);
            }

            @Override
            public void onUpdateFailed() {
                model.clearSavedUpdate();
                flow.handleTag(new TagHolder("UPDATING_FAILED"));
            }

            @Override
            public void onUpdateError() {
                model.clearSavedUpdate();
                flow.handleTag(new TagHolder("UPDATING_FAILED"));
            }

            @Override
            public void onWifiError() {
                // State is saved before moving to the Wi-Fi error step, so the next attach finds
                // it and restores instead of starting over.
                model.saveUpdate((HcSystemRalmefenID) wizard.getHcSystem(), updater.getUpdaterType(), updater.getUpdatingVersion(), updater.getUpdateStatus(), updater.getCurrentHcVersion());
                flow.handleTag(new TagHolder("WIFI_ERROR"));
            }
        };
    }

    private void startUpdate() {
        updater.setListener(createListener());
        updater.start();
    }

    @Override
    protected void onViewAttached() {
        getView().showTitle();
        getView().showSubtitle();
        getView().showMessage(updater.getUpdatingVersion());
        showViewForHcType();
    }

    private void showViewForHcType() {
        switch (((WizardCondition) flow.getCondition()).getHcType()) {
            case HC2:
                getView().showHc2();
                break;
            case HCL:
                getView().showHcl();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        Logger.log("updating view paused, isUpdating: " + updater.isUpdating() + " isFinished: " + updater.isFinished());
        // Only a running, unfinished update is saved and deactivated. Otherwise any old record is
        // dropped, so a later attach starts fresh.
        if (updater.isUpdating() && !updater.isFinished()) {
            model.saveUpdate((HcSystemRalmefenID) wizard.getHcSystem(), updater.getUpdaterType(), updater.getUpdatingVersion(), updater.getUpdateStatus(), updater.getCurrentHcVersion());
            updater.stop();
            updater.setActive(false);
        } else {
            model.clearSavedUpdate();
            updater.stop();
        }
    }

    @Override
    public void onResume() {
        updater.start();
    }
}
