/*
 * Loads what "learn more" shows: the current terms of service followed by the current privacy
 * policy, as one HTML fragment.
 */
package com.ralmefen.hc_wizard.fibaroid.terms;

import com.ralmefen.hc_wizard.mvp.LegalDocuments;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class TermsRequest {

    public void load(HcWizardService wizardService, final ApiCallback<String, ApiError> callback) {
        // One LegalDocuments serves both loads, and they run one after the other: the privacy
        // policy is requested only once the terms have arrived.
        final LegalDocuments documents = new LegalDocuments(wizardService);
        documents.loadTermsOfService(new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(final String terms) {
                documents.loadPrivacyPolicy(new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String privacy) {
                        // The two HTML texts are joined with nothing between them, terms first.
                        callback.onSuccess(terms + privacy);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(ApiError error) {
                // A failure at either step goes to the caller as it is. If the terms fail, the
                // privacy policy is never requested.
                callback.onFailure(error);
            }
        });
    }
}
