/*
 * Presenter of the name step: starts with the Home Center's current name; a valid name is given
 * to the Home Center and ends the step (HOME_CENTER_NAME_CHANGED, after the wizard status is
 * loaded again). An invalid or refused name shows the error.
 */
package com.ralmefen.hc_wizard.name;

import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.hc_wizard.state.StatusReload;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class NamePresenter extends BasePresenter<NameModel, NameContract.View> {

    @Override
    protected void onViewAttached() {
        HcSystem hcSystem = condition().getHcSystem();
        getView().showName(hcSystem.getNameOrSerial());
        getView().showHcImage(condition().getHcType() == WizardCondition.HcType.HCL);
    }

    public void onNextClicked(String name) {
        if (!model.isNameValid(name)) {
            getView().showNameError();
            return;
        }
        model.save(condition().getHcSystem(), name.trim(), new ApiCallback<ApiResult, ApiError>() {
            @Override
            public void onSuccess(ApiResult result) {
                StatusReload.thenHandle(flow, "HOME_CENTER_NAME_CHANGED", new Runnable() {
                    @Override
                    public void run() {
                        getView().showNameError();
                    }
                });
            }

            @Override
            public void onFailure(ApiError error) {
                getView().showNameError();
            }
        });
    }

    private WizardCondition condition() {
        return (WizardCondition) flow.getCondition();
    }
}
