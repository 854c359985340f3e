/*
 * Presenter of the password step. The account is signed in with the password and the Home Center
 * bound to it: bound, the sign-in is done (LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_BINDED, the flow
 * ending with a RalmefenIdLoginResult); a Home Center of a remote-access account goes to the
 * migration (..._NOT_BINDED); an account that must accept new terms goes to them
 * (TERMS_AND_PRIVACY_ACCEPTANCE_FOR_LOGIN). A wrong password shows the password error, a Home
 * Center of another account needs the support (BINDING_ERROR), a service that refuses the binding
 * otherwise shows that it cannot be made, and an unreachable service shows the connection error.
 * "Forgot password" sends the reset mail.
 */
package com.ralmefen.hc_wizard.presenters.resetpassword;

import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.presenters.ResetPasswordContract;
import com.ralmefen.hc_wizard.results.RalmefenIdLoginResult;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ConnectionError;
import com.ralmefen.network.errors.ResponseError;
import com.ralmefen.network.errors.TimeoutError;
import com.ralmefen.network.errors.UnauthorizedError;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;

public class ResetPasswordService extends BasePresenter<ResetPasswordModule, ResetPasswordContract.ResetPasswordView> {

    static final int FORBIDDEN = 403;

    public void confirmPassword(String password) {
        model.signIn(password, new ApiCallback<HcAccountService.Binding, ApiError>() {
            @Override
            public void onSuccess(HcAccountService.Binding binding) {
                switch (binding) {
                    case BINDED:
                        flow.setFlowData(new RalmefenIdLoginResult());
                        navigate("LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_BINDED");
                        break;
                    case NOT_BINDED:
                        navigate("LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_NOT_BINDED");
                        break;
                    default:
                        navigate("TERMS_AND_PRIVACY_ACCEPTANCE_FOR_LOGIN");
                        break;
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (error instanceof UnauthorizedError) {
                    getView().showPasswordError();
                } else if (error instanceof ResponseError && error.getStatusCode() == FORBIDDEN) {
                    navigate("BINDING_ERROR");
                } else if (error instanceof ResponseError) {
                    getView().showCannotCreateError();
                } else if (error instanceof ConnectionError || error instanceof TimeoutError) {
                    getView().showConnectionError();
                } else {
                    getView().showNetworkError();
                }
            }
        });
    }

    public void onForgotPasswordClicked() {
        model.sendResetMail(new ApiCallback<ApiResult, ApiError>() {
            @Override
            public void onSuccess(ApiResult result) {
                getView().showResetPasswordInfo();
            }

            @Override
            public void onFailure(ApiError error) {
                getView().showNetworkError();
            }
        });
    }

    private void navigate(String tag) {
        flow.handleTag(new TagHolder(tag));
    }
}
