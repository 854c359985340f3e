/*
 * Shows the current terms of service once the screen is attached.
 */
package com.ralmefen.hc_wizard.mvp.terms;

import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class TermsOfServicePresenter extends BasePresenter<TermsOfServiceModel, TermsOfServiceContract.View> {

    @Override
    protected void onViewAttached() {
        // Same as the privacy policy screen, except the load goes through the terms of service
        // model. The flow's condition must be an HcWizardCallbacks to supply the wizard service.
        model.load(((HcWizardCallbacks) flow.getCondition()).getWizardService(), new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String html) {
                // The answer arrives after the load returns. If the view was detached meanwhile,
                // the HTML is dropped rather than shown.
                if (isViewAttached()) {
                    getView().showPolicyHtml(html);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // The error is only shown while a view is attached. Otherwise the failure is
                // ignored.
                if (isViewAttached()) {
                    getView().onPolicyError();
                }
            }
        });
    }
}
