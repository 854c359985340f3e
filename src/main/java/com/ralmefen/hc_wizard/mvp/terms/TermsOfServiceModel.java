/*
 * Loads the current terms of service of the Ralmefen ID.
 */
package com.ralmefen.hc_wizard.mvp.terms;

import com.ralmefen.hc_wizard.mvp.LegalDocuments;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class TermsOfServiceModel {

    public void load(HcWizardService wizardService, ApiCallback<String, ApiError> callback) {
        new LegalDocuments(wizardService).loadTermsOfService(callback);
    }
}
