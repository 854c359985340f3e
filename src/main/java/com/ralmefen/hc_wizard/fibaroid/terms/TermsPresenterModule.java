/*
 * Presenter of "learn more": shows both legal documents once the screen is attached.
 */
package com.ralmefen.hc_wizard.fibaroid.terms;

import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class TermsPresenterModule extends BasePresenter<TermsRequest, TermsContract.TermsView>
        implements TermsContract.TermsPresenter {

    @Override
    protected void onViewAttached() {
        // The flow's condition must be an HcWizardCallbacks, whose wizard service the request
        // loads from. A load starts each time a view is attached.
        model.load(((HcWizardCallbacks) flow.getCondition()).getWizardService(), new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String html) {
                // The answer may arrive once the screen is gone, so both outcomes are dropped
                // unless a view is still attached.
                if (isViewAttached()) {
                    getView().showTerms(html);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (isViewAttached()) {
                    getView().showApiError();
                }
            }
        });
    }
}
