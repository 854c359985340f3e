/*
 * The configuration wizard's view of the Home Center's wizard status: the last status loaded and
 * a way to load it again after a step changed it.
 */
package com.ralmefen.hc_wizard.state;

import com.ralmefen.dispatch.results.WizardStatus;

public interface WizardState {

    WizardStatus getStatus();

    void loadStatus(StatusCallback callback);

    interface StatusCallback {
        void onStatusLoaded(WizardStatus status);

        void onError();

        void onAborted();
    }
}
