/*
 * The data and privacy "learn more" screen: both legal documents as HTML, or a service error.
 */
package com.ralmefen.hc_wizard.fibaroid.terms;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class TermsContract {

    public interface TermsView extends WizardView {
        void showApiError();

        void showTerms(String html);
    }

    public interface TermsPresenter extends WizardPresenter<TermsRequest> {
    }
}
