/*
 * Follows the PIN as it is typed and allows next only for an acceptable one; next stores it on the
 * Home Center and ends the alarm step (ALARM_PIN_CONFIGURATION_FINISH, after the wizard status is
 * loaded again). A failed request leaves the screen as it is, ready to try again.
 */
package com.ralmefen.hc_wizard.alarm.pin;

import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.hc_wizard.state.StatusReload;
import com.ralmefen.logging.Logger;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class AlarmPinPresenter extends BasePresenter<AlarmPinModel, AlarmPinContract.View> implements AlarmPinContract.Presenter {

    @Override
    public void onPinChanged(String pin, boolean isResetting) {
        model.setPin(pin);
        if (model.isPinAcceptable()) {
            getView().enableNextButton();
        } else {
            getView().disableNextButton();
        }
    }

    @Override
    public void onNextClicked() {
        if (!model.isPinAcceptable()) {
            return;
        }
        getView().disableNextButton();
        model.save(((WizardCondition) flow.getCondition()).getHcSystem(), new ApiCallback<ApiResult, ApiError>() {
            @Override
            public void onSuccess(ApiResult result) {
                StatusReload.thenHandle(flow, "ALARM_PIN_CONFIGURATION_FINISH", new Runnable() {
                    @Override
                    public void run() {
                        getView().enableNextButton();
                    }
                });
            }

            @Override
            public void onFailure(ApiError error) {
                Logger.log("AlarmPinPresenter: PIN not stored: " + error.getDescription());
                getView().enableNextButton();
            }
        });
    }
}
