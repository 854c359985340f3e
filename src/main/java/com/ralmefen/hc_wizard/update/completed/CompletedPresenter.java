/*
 * Shows the picture of the updated Home Center; next ends the update step
 * (UPDATE_COMPLETE_FINISH, after the wizard status is loaded again).
 */
package com.ralmefen.hc_wizard.update.completed;

import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.hc_wizard.state.StatusReload;
import com.ralmefen.logging.Logger;
import com.ralmefen.mvp.BasePresenter;

public class CompletedPresenter extends BasePresenter<CompletedModel, CompletedContract.View> implements CompletedContract.Presenter {

    @Override
    protected void onViewAttached() {
        model.forgetUpdate();
        if (((WizardCondition) flow.getCondition()).getHcType() == WizardCondition.HcType.HCL) {
            getView().showLiteImage();
        } else {
            getView().showHc2Image();
        }
    }

    @Override
    public void onNextClicked() {
        StatusReload.thenHandle(flow, "UPDATE_COMPLETE_FINISH", new Runnable() {
            @Override
            public void run() {
                Logger.log("CompletedPresenter: wizard status not loaded");
            }
        });
    }
}
