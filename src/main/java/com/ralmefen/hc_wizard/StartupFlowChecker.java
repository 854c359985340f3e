/*
 * Decides where the app starts. check: an update interrupted on the Home Center is taken up first
 * (the update flow, without skipping); with no Home Center saved the welcome wizard runs; when
 * the Ralmefen ID asks the user to sign in again, its sign-in runs; otherwise the app starts
 * normally. checkAfterConnect, once connected: with the wizard switched off, or the Home Center's
 * wizard completed (or its status unreadable), the app is shown; otherwise the configuration wizard
 * is needed, with the update the Home Center offers, if any.
 */
package com.ralmefen.hc_wizard;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.dispatch.requests.WizardStatusRequest;
import com.ralmefen.dispatch.results.HcStatusResult;
import com.ralmefen.dispatch.results.UpdateInfo;
import com.ralmefen.dispatch.results.WizardStatus;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

public class StartupFlowChecker {

    public interface StartupListener {
        void onRalmefenIdFlow();

        void onWelcomeFlow();

        void onUpdateFlow(UpdateInfo updateInfo, boolean canSkip);

        void onNormalStart();
    }

    public interface ConnectedListener {
        void onWizardNeeded(UpdateInfo updateInfo, boolean canSkip, HcStatusResult status);

        void onAppNeeded();
    }

    private String wizardUrl;

    public void check(StartupListener listener) {
        RalmefenIdClient client = ServiceLocator.getInstance().getRalmefenIdClient();
        if (ServiceLocator.getInstance().getSharedCache().getHcUpdateData() != null) {
            listener.onUpdateFlow(null, false);
        } else if (!HcSystemManager.hasSavedHcSystems()) {
            listener.onWelcomeFlow();
        } else if (client != null && client.getSession().isLoginRequired()) {
            listener.onRalmefenIdFlow();
        } else {
            listener.onNormalStart();
        }
    }

    public void checkAfterConnect(boolean wizardEnabled, String hcWizardUrl, final ConnectedListener listener) {
        if (!wizardEnabled || hcWizardUrl == null) {
            listener.onAppNeeded();
            return;
        }
        wizardUrl = hcWizardUrl;
        ServiceLocator.getInstance().getDispatcher().dispatch(new WizardStatusRequest(hcWizardUrl),
                new ApiCallback<WizardStatus, ApiError>() {
                    @Override
                    public void onSuccess(final WizardStatus status) {
                        if (status.isCompleted()) {
                            listener.onAppNeeded();
                            return;
                        }
                        ServiceLocator.getInstance().getUpdateChecker().check(new UpdateChecker.Listener() {
                            @Override
                            public void onUpdateAvailable(UpdateInfo updateInfo, boolean canSkip) {
                                listener.onWizardNeeded(updateInfo, canSkip, new HcStatusResult(status));
                            }

                            @Override
                            public void onNoUpdate() {
                                listener.onWizardNeeded(null, true, new HcStatusResult(status));
                            }
                        });
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        listener.onAppNeeded();
                    }
                });
    }

    /**
     * Where the Home Center's wizard status was last read from.
     */
    public String getWizardUrl() {
        return wizardUrl;
    }
}
