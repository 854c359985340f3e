/*
 * Shows the current privacy policy once the screen is attached.
 */
package com.ralmefen.hc_wizard.mvp.privacy;

import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class PrivacyPolicyPresenter extends BasePresenter<PrivacyPolicyModel, PrivacyPolicyContract.View> {

    @Override
    protected void onViewAttached() {
        // The wizard service comes from the flow's condition. That condition must be an
        // HcWizardCallbacks, or the cast throws before any request is made.
        model.load(((HcWizardCallbacks) flow.getCondition()).getWizardService(), new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String html) {
                // The load answers later, and the screen may have been detached by then. The HTML
                // is dropped unless a view is still attached.
                if (isViewAttached()) {
                    getView().showPolicyHtml(html);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // A failure goes through the same attachment check, so a detached screen shows no
                // error either.
                if (isViewAttached()) {
                    getView().onPolicyError();
                }
            }
        });
    }
}
