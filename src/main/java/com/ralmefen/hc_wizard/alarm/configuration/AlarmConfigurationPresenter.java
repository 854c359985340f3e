/*
 * Yes switches the alarm on and goes on to its PIN (ALARM_PIN); no switches it off and ends the
 * alarm step (ALARM_CONFIGURATION_FINISH, after the wizard status is loaded again). A request that
 * fails shows the network error.
 */
package com.ralmefen.hc_wizard.alarm.configuration;

import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.hc_wizard.state.StatusReload;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class AlarmConfigurationPresenter extends BasePresenter<AlarmConfigurationModel, AlarmConfigurationContract.View>
        implements AlarmConfigurationContract.Presenter {

    @Override
    public void onYesClicked() {
        model.setAlarmEnabled(hcSystem(), true, new Outcome() {
            @Override
            public void onSuccess(ApiResult result) {
                flow.handleTag(new TagHolder("ALARM_PIN"));
            }
        });
    }

    @Override
    public void onNoClicked() {
        model.setAlarmEnabled(hcSystem(), false, new Outcome() {
            @Override
            public void onSuccess(ApiResult result) {
                StatusReload.thenHandle(flow, "ALARM_CONFIGURATION_FINISH", new Runnable() {
                    @Override
                    public void run() {
                        getView().showNetworkError();
                    }
                });
            }
        });
    }

    private HcSystem hcSystem() {
        return ((WizardCondition) flow.getCondition()).getHcSystem();
    }

    private abstract class Outcome implements ApiCallback<ApiResult, ApiError> {
        @Override
        public void onFailure(ApiError error) {
            getView().showNetworkError();
        }
    }
}
