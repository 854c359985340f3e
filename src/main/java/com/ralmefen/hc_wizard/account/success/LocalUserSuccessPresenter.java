/*
 * Shows the account's e-mail; continuing ends the user account step (USER_CONFIGURATION_FINISH)
 * once the wizard status is loaded again.
 */
package com.ralmefen.hc_wizard.account.success;

import com.ralmefen.hc_wizard.state.StatusReload;
import com.ralmefen.logging.Logger;
import com.ralmefen.mvp.BasePresenter;

public class LocalUserSuccessPresenter extends BasePresenter<LocalUserSuccessModel, LocalUserSuccessContract.View> {

    @Override
    protected void onViewAttached() {
        getView().showEmail(model.getEmail());
    }

    public void onContinueClicked() {
        StatusReload.thenHandle(flow, "USER_CONFIGURATION_FINISH", new Runnable() {
            @Override
            public void run() {
                Logger.log("LocalUserSuccessPresenter: wizard status not loaded");
            }
        });
    }
}
