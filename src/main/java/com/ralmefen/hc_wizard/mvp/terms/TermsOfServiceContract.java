/*
 * The Ralmefen ID terms of service screen: the document as HTML, or an error.
 */
package com.ralmefen.hc_wizard.mvp.terms;

import com.ralmefen.hc_wizard.WizardView;

public class TermsOfServiceContract {

    public interface View extends WizardView {
        void onPolicyError();

        void showPolicyHtml(String html);
    }
}
