/*
 * The Ralmefen ID privacy policy screen: the document as HTML, or an error.
 */
package com.ralmefen.hc_wizard.mvp.privacy;

import com.ralmefen.hc_wizard.WizardView;

public class PrivacyPolicyContract {

    public interface View extends WizardView {
        void onPolicyError();

        void showPolicyHtml(String html);
    }
}
