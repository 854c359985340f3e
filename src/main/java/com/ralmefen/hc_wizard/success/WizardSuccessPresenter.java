/*
 * Shows the configured Home Center (name, picture and the version it runs); next leaves the
 * wizard for adding devices (WIZARD_SUCCESS_NEXT_CLICKED).
 */
package com.ralmefen.hc_wizard.success;

import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.results.UpdateInfo;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.logging.Logger;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class WizardSuccessPresenter extends BasePresenter<WizardSuccessModel, WizardSuccessContract.View> {

    @Override
    protected void onViewAttached() {
        // The flow's condition must be a WizardCondition here; any other type makes this cast
        // throw a ClassCastException.
        WizardCondition condition = (WizardCondition) flow.getCondition();
        HcSystem hcSystem = condition.getHcSystem();
        getView().showHcName(hcSystem.getNameOrSerial());
        // Only the HCL type gets the lite picture (true); any other type, null included, passes
        // false.
        getView().showHcImage(condition.getHcType() == WizardCondition.HcType.HCL);
        // Name and picture show at once, while the version has to come from the Home Center, so it
        // is asked for last.
        model.loadVersion(hcSystem, new ApiCallback<UpdateInfo, ApiError>() {
            @Override
            public void onSuccess(UpdateInfo info) {
                // The answer can arrive after the view has gone, so the version is only shown
                // while it is still attached.
                if (isViewAttached()) {
                    getView().showHcVersion(info.getCurrentVersion());
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // On failure the version is never shown; the error is only logged.
                Logger.log("WizardSuccessPresenter: " + error.getDescription());
            }
        });
    }

    public void onNextClicked() {
        flow.handleTag(new TagHolder("WIZARD_SUCCESS_NEXT_CLICKED"));
    }
}
