/*
 * The Ralmefen ID e-mail verification step: the e-mail the verification mail went to, and the
 * outcome of sending it again.
 */
package com.ralmefen.hc_wizard.verification;

import com.ralmefen.hc_wizard.WizardView;

public class VerificationContract {

    public interface View extends WizardView {
        void setEmail(String email);

        void showResendSuccess(String email);

        void showResendError();
    }
}
