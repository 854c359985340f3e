/*
 * Presenter of the migration step: the remote-access login and password move the Home Center to
 * the signed-in account (LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_BINDED, the flow ending with a
 * RalmefenIdLoginResult). Refused credentials show the service error, an unreachable service the
 * network error. Skipping asks first; confirmed, the sign-in is skipped (SKIP_RALMEFEN_ID).
 */
package com.ralmefen.hc_wizard.fibaroid.migration;

import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.hc_wizard.results.RalmefenIdLoginResult;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ResponseError;
import com.ralmefen.network.errors.UnauthorizedError;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;

public class MigrationPresenterModule extends BasePresenter<MigrationCredentials, MigrationContract.MigrationView>
        implements MigrationContract.MigrationPresenter {

    @Override
    protected void onViewAttached() {
        getView().setLogin(model.getSuggestedLogin());
    }

    @Override
    public void login(String login, String password) {
        ((HcWizardCallbacks) flow.getCondition()).getWizardService().migrate(login, password,
                new ApiCallback<HcAccountService.Binding, ApiError>() {
                    @Override
                    public void onSuccess(HcAccountService.Binding binding) {
                        if (binding == HcAccountService.Binding.BINDED) {
                            flow.setFlowData(new RalmefenIdLoginResult());
                            flow.handleTag(new TagHolder("LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_BINDED"));
                        } else {
                            getView().showApiError();
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        if (error instanceof UnauthorizedError || error instanceof ResponseError) {
                            getView().showApiError();
                        } else {
                            getView().showNetworkError();
                        }
                    }
                });
    }

    @Override
    public void skip() {
        getView().showSkipDialog();
    }

    @Override
    public void confirmSkip() {
        flow.handleTag(new TagHolder("SKIP_RALMEFEN_ID"));
    }
}
