/*
 * Shows the terms of the offered version; while they cannot be read, the content stays empty.
 */
package com.ralmefen.hc_wizard.update.terms;

import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.logging.Logger;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class TermsPresenter extends BasePresenter<TermsModel, TermsContract.View> implements TermsContract.Presenter {

    @Override
    protected void onViewAttached() {
        // The condition must be a WizardCondition. The terms are asked of its Home Center each
        // time the view attaches.
        model.load(((WizardCondition) flow.getCondition()).getHcSystem(), new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String terms) {
                // The answer can arrive after the view has gone, and then it is dropped.
                if (isViewAttached()) {
                    getView().setContentText(terms);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // A failure is only logged, so the content stays as it was.
                Logger.log("TermsPresenter: " + error.getDescription());
            }
        });
    }
}
