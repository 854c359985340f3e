/*
 * Presenter of the terms acceptance screens. Links open "learn more", the terms of service or the
 * privacy policy. Registration creates the account with the current documents accepted and goes
 * to its verification (RALMEFEN_ID_EMAIL_NOT_VERIFIED); a refused registration shows that the
 * account cannot be created. Login records the acceptance, signs in and binds the Home Center, then
 * goes on as the password step would; started on its own (terms asked again at sign-in), it
 * ends its flow signed in. A wrong password is shown, and once dismissed the password is asked
 * again. An already accepted terms screen runs the flow's finish action and ends. Leaving the
 * acceptance signs the account out and goes back (or ends a flow of its own).
 */
package com.ralmefen.hc_wizard.mvp.acceptance;

import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.hc_wizard.results.CancelledResult;
import com.ralmefen.hc_wizard.results.RalmefenIdLoginResult;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ConnectionError;
import com.ralmefen.network.errors.ResponseError;
import com.ralmefen.network.errors.TimeoutError;
import com.ralmefen.network.errors.UnauthorizedError;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;

public class TermsAcceptancePresenter extends BasePresenter<TermsAcceptanceModel, TermsAcceptanceView> {

    @Override
    protected void onViewAttached() {
        getView().hideDontShowLayout();
    }

    public void openLearnMore() {
        navigate("DATA_AND_PRIVACY_LEARN_MORE");
    }

    public void openTerms() {
        navigate("TERMS");
    }

    public void openPrivacyPolicy() {
        navigate("PRIVACY_POLICY");
    }

    public void continueAccepted() {
        ((HcWizardCallbacks) flow.getCondition()).runOnFinishedAction();
        flow.finish();
    }

    public void continueRegistration() {
        model.register(new ApiCallback<ApiResult, ApiError>() {
            @Override
            public void onSuccess(ApiResult result) {
                navigate("RALMEFEN_ID_EMAIL_NOT_VERIFIED");
            }

            @Override
            public void onFailure(ApiError error) {
                if (error instanceof ResponseError) {
                    getView().showRalmefenIdCreateError();
                } else {
                    showError(error);
                }
            }
        });
    }

    public void continueLogin() {
        if (!model.hasAccount()) {
            finishOwnFlow();
            return;
        }
        model.acceptAndSignIn(new ApiCallback<HcAccountService.Binding, ApiError>() {
            @Override
            public void onSuccess(HcAccountService.Binding binding) {
                if (!model.isInSignInFlow()) {
                    flow.setFlowData(new RalmefenIdLoginResult());
                    finishOwnFlow();
                } else if (binding == HcAccountService.Binding.NOT_BINDED) {
                    navigate("LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_NOT_BINDED");
                } else {
                    flow.setFlowData(new RalmefenIdLoginResult());
                    navigate("LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_BINDED");
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (error instanceof UnauthorizedError) {
                    getView().showInvalidPassword();
                } else {
                    showError(error);
                }
            }
        });
    }

    public void onPasswordDismissed() {
        if (model.isInSignInFlow()) {
            navigate("RALMEFEN_ID_EMAIL_VERIFIED");
        } else {
            finishOwnFlow();
        }
    }

    public void confirmExit() {
        model.logout();
        if (model.isInSignInFlow()) {
            flow.back();
        } else {
            flow.setFlowData(new CancelledResult());
            flow.finish();
        }
    }

    private void finishOwnFlow() {
        ((HcWizardCallbacks) flow.getCondition()).runOnFinishedAction();
        flow.finish();
    }

    private void showError(ApiError error) {
        if (error instanceof ConnectionError || error instanceof TimeoutError) {
            getView().showConnectionError();
        } else {
            getView().showNetworkError();
        }
    }

    private void navigate(String tag) {
        flow.handleTag(new TagHolder(tag));
    }
}
