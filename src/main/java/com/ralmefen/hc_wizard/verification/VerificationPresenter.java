/*
 * Presenter of the e-mail verification step: shows the e-mail, sends the mail again on request,
 * and "next" goes back to the sign-in (VERIFICATION_CODE_NEXT_CLICKED) for the verified account.
 */
package com.ralmefen.hc_wizard.verification;

import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class VerificationPresenter extends BasePresenter<VerificationInteractor, VerificationContract.View> {

    @Override
    protected void onViewAttached() {
        getView().setEmail(model.getEmail());
    }

    public void onResendClicked() {
        model.resend(new ApiCallback<ApiResult, ApiError>() {
            @Override
            public void onSuccess(ApiResult result) {
                if (isViewAttached()) {
                    getView().showResendSuccess(model.getEmail());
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

    public void onNextClicked() {
        flow.handleTag(new TagHolder("VERIFICATION_CODE_NEXT_CLICKED"));
    }
}
