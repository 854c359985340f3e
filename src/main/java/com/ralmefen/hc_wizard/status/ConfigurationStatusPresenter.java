/*
 * Lists the steps by the wizard status, read again from the Home Center; configure goes on
 * (CONFIGURATION_STATUS_CONFIGURE_CLICK) to the first step still to do, or past the wizard when
 * all are done.
 */
package com.ralmefen.hc_wizard.status;

import com.ralmefen.dispatch.results.WizardStatus;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.state.WizardState;
import com.ralmefen.logging.Logger;
import com.ralmefen.mvp.BasePresenter;

public class ConfigurationStatusPresenter extends BasePresenter<ConfigurationStatusModel, ConfigurationStatusContract.View> {

    @Override
    protected void onViewAttached() {
        final WizardState state = (WizardState) flow.getCondition();
        getView().showSteps(model.getSteps(state.getStatus()));
        state.loadStatus(new WizardState.StatusCallback() {
            @Override
            public void onStatusLoaded(WizardStatus status) {
                if (isViewAttached()) {
                    getView().showSteps(model.getSteps(status));
                }
            }

            @Override
            public void onError() {
                Logger.log("ConfigurationStatusPresenter: wizard status not loaded");
            }

            @Override
            public void onAborted() {
                flow.finish();
            }
        });
    }

    public void onConfigureClicked() {
        flow.handleTag(new TagHolder("CONFIGURATION_STATUS_CONFIGURE_CLICK"));
    }
}
