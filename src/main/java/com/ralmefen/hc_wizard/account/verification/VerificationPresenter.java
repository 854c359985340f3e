/*
 * Presenter of the Home Center user's code screen: shows the e-mail the code went to; a code is
 * needed, and the Home Center checks it: right, the account is set
 * (USER_ACCOUNT_UPDATED_SUCCESSFULLY, after the wizard status is loaded again); wrong, the code
 * field shows the error. The code can be sent again, and a wrong e-mail can be corrected
 * (FIX_USER_UPDATE_DATA).
 */
package com.ralmefen.hc_wizard.account.verification;

import android.text.TextUtils;

import com.ralmefen.backend.R;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.hc_wizard.state.StatusReload;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class VerificationPresenter extends BasePresenter<VerificationModel, VerificationContract.View> {

    @Override
    protected void onViewAttached() {
        getView().showEmail(email());
    }

    public void verifyCode(String code) {
        if (TextUtils.isEmpty(code == null ? null : code.trim())) {
            getView().showCodeNotEntered();
            return;
        }
        getView().showLoading(R.string.ralmefen_id_verification_code_title);
        model.verify(hcSystem(), code.trim(), new ApiCallback<ApiResult, ApiError>() {
            @Override
            public void onSuccess(ApiResult result) {
                StatusReload.thenHandle(flow, "USER_ACCOUNT_UPDATED_SUCCESSFULLY", new Runnable() {
                    @Override
                    public void run() {
                        getView().hideLoading();
                        getView().showSendError();
                    }
                });
            }

            @Override
            public void onFailure(ApiError error) {
                getView().hideLoading();
                getView().showSendError();
            }
        });
    }

    public void resendCode() {
        model.resend(hcSystem(), new ApiCallback<ApiResult, ApiError>() {
            @Override
            public void onSuccess(ApiResult result) {
                if (isViewAttached()) {
                    getView().showResendSuccess(email());
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (isViewAttached()) {
                    getView().showResendError();
                }
            }
        });
    }

    public void changeEmail() {
        flow.handleTag(new TagHolder("FIX_USER_UPDATE_DATA"));
    }

    private String email() {
        return model.getEmail(condition().getAccountInfo());
    }

    private HcSystem hcSystem() {
        return condition().getHcSystem();
    }

    private WizardCondition condition() {
        return (WizardCondition) flow.getCondition();
    }
}
