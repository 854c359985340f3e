/*
 * The state of the configuration wizard and of the update flow: the update the Home Center
 * offers (and whether it may be skipped), the Home Center being configured, its updater, and the
 * Home Center's wizard status, which loadStatus reads again from where the startup check read it.
 * A status that cannot be read is an error; refused credentials abort the flow. The condition
 * holds once the Home Center's wizard is completed.
 */
package com.ralmefen.hc_wizard.controllers;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.WizardStatusRequest;
import com.ralmefen.dispatch.results.HcStatusResult;
import com.ralmefen.dispatch.results.UpdateInfo;
import com.ralmefen.dispatch.results.WizardStatus;
import com.ralmefen.flow.Condition;
import com.ralmefen.hc_wizard.account.AccountInfo;
import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.hc_wizard.state.WizardState;
import com.ralmefen.hc_wizard.update.Updater;
import com.ralmefen.hc_wizard.update.UpdaterBuilder;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.UnauthorizedError;

public class UpdateController implements Condition, WizardState, WizardCondition {

    /**
     * May be null when no update is offered. getUpdater then returns only what setUpdater gave it.
     */
    private final UpdateInfo updateInfo;
    private final boolean canSkip;
    private WizardStatus status;
    private HcSystem hcSystem;
    private Updater updater;

    public UpdateController(UpdateInfo updateInfo, boolean canSkip, HcStatusResult status) {
        this.updateInfo = updateInfo;
        this.canSkip = canSkip;
        // Without a status result the status starts null, so isSatisfied is false until loadStatus
        // succeeds.
        this.status = status != null ? status.getWizardStatus() : null;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public boolean canSkip() {
        return canSkip;
    }

    /**
     * The version the update installs.
     */
    public String getUpdatingVersion() {
        // The offered update's version wins. Otherwise the version comes from an updater given
        // through setUpdater. With neither, the result is null.
        if (updateInfo != null) {
            return updateInfo.getVersion();
        }
        return updater != null ? updater.getUpdatingVersion() : null;
    }

    @Override
    public WizardStatus getStatus() {
        return status;
    }

    @Override
    public void loadStatus(final StatusCallback callback) {
        // With no wizard URL from the startup checker, nothing is requested, and the callback gets
        // the current status (possibly null) at once, before loadStatus returns.
        String url = ServiceLocator.getInstance().getStartupFlowChecker().getWizardUrl();
        if (url == null) {
            callback.onStatusLoaded(status);
            return;
        }
        ServiceLocator.getInstance().getDispatcher().dispatch(new WizardStatusRequest(url), getHcSystem(),
                new ApiCallback<WizardStatus, ApiError>() {
                    @Override
                    public void onSuccess(WizardStatus loaded) {
                        // Stored before the callback runs, so getStatus and isSatisfied called
                        // from it see the new status. A failure keeps the previous one.
                        status = loaded;
                        callback.onStatusLoaded(loaded);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // Refused credentials abort the flow; any other failure, such as no
                        // connection, is reported as an error.
                        if (error instanceof UnauthorizedError) {
                            callback.onAborted();
                        } else {
                            callback.onError();
                        }
                    }
                });
    }

    @Override
    public Updater getUpdater() {
        // Built lazily, once, from the offered update. The type follows whether the Home Center is
        // reached remotely at the first call; a later setHcSystem does not rebuild it. Example: a
        // remote-only system gives a REMOTE updater. setUpdater replaces it outright.
        if (updater == null && updateInfo != null) {
            Updater.UpdaterType type = getHcSystem().isInRemote() ? Updater.UpdaterType.REMOTE : Updater.UpdaterType.LOCAL;
            updater = new UpdaterBuilder(updateInfo.getVersion(), updateInfo.getCurrentVersion()).build(type);
        }
        return updater;
    }

    @Override
    public void setUpdater(Updater updater) {
        this.updater = updater;
    }

    @Override
    public HcSystem getHcSystem() {
        // Until setHcSystem is called, each call returns whatever system the manager has active at
        // that moment, so the answer can change between calls.
        return hcSystem != null ? hcSystem : HcSystemManager.getActiveHcSystem();
    }

    @Override
    public void setHcSystem(HcSystem hcSystem) {
        this.hcSystem = hcSystem;
    }

    @Override
    public HcType getHcType() {
        return getHcSystem().isHCL() ? HcType.HCL : HcType.HC2;
    }

    @Override
    public AccountInfo getAccountInfo() {
        // Read from the wizard session on every call; nothing is kept in this controller.
        return ServiceLocator.getInstance().getWizardSession().getAccountInfo();
    }

    @Override
    public boolean isSatisfied() {
        // Holds only when a status has been read and it reports the wizard as completed.
        return status != null && status.isCompleted();
    }
}
