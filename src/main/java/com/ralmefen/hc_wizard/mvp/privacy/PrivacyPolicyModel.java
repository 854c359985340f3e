/*
 * Loads the current privacy policy of the Ralmefen ID.
 */
package com.ralmefen.hc_wizard.mvp.privacy;

import com.ralmefen.hc_wizard.mvp.LegalDocuments;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

/**
 * Has no fields, so each load builds a new LegalDocuments on the wizard service the caller hands
 * in, and the privacy policy HTML or an error reaches the callback.
 */
public class PrivacyPolicyModel {

    public void load(HcWizardService wizardService, ApiCallback<String, ApiError> callback) {
        new LegalDocuments(wizardService).loadPrivacyPolicy(callback);
    }
}
