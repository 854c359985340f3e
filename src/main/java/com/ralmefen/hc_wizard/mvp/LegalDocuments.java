/*
 * Loads the current Ralmefen ID legal documents as HTML: the service names the current terms of
 * service and privacy policy, whose content is then fetched
 * ({cloud}/user/doc/termsOfService/{docId}?version=.., .../privacyPolicy/...).
 */
package com.ralmefen.hc_wizard.mvp;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.dispatch.requests.PrivacyPolicyRequest;
import com.ralmefen.dispatch.requests.TermsOfServiceRequest;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.account.AccountService;

public class LegalDocuments {

    private final HcWizardService wizardService;

    public LegalDocuments(HcWizardService wizardService) {
        this.wizardService = wizardService;
    }

    /**
     * Asks the service for the current documents, picks the terms of service and dispatches a
     * request for its content by document id and version. The dispatcher answers the caller's
     * callback directly with the HTML, and a failed document list reaches it through Forward.
     */
    public void loadTermsOfService(final ApiCallback<String, ApiError> callback) {
        wizardService.getDocuments(new Forward(callback) {
            @Override
            public void onSuccess(AccountService.Documents documents) {
                AccountService.Document document = documents.getTermsOfService();
                ServiceLocator.getInstance().getDispatcher().dispatch(
                        new TermsOfServiceRequest(document.getDocId(), document.getVersion()), callback);
            }
        });
    }

    /**
     * Takes the same path as loadTermsOfService, for the privacy policy. Each call fetches the
     * document list again.
     */
    public void loadPrivacyPolicy(final ApiCallback<String, ApiError> callback) {
        wizardService.getDocuments(new Forward(callback) {
            @Override
            public void onSuccess(AccountService.Documents documents) {
                AccountService.Document document = documents.getPrivacyPolicy();
                ServiceLocator.getInstance().getDispatcher().dispatch(
                        new PrivacyPolicyRequest(document.getDocId(), document.getVersion()), callback);
            }
        });
    }

    /**
     * Passes a failed document list straight to the outer callback, so each subclass has to handle
     * only success.
     */
    private abstract static class Forward implements ApiCallback<AccountService.Documents, ApiError> {
        private final ApiCallback<String, ApiError> callback;

        Forward(ApiCallback<String, ApiError> callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(ApiError error) {
            callback.onFailure(error);
        }
    }
}
