/*
 * The screen for the code mailed to the Home Center user's new e-mail: the e-mail, the code's
 * errors and the outcome of sending it again.
 */
package com.ralmefen.hc_wizard.account.verification;

import com.ralmefen.hc_wizard.WizardView;

public class VerificationContract {

    public interface View extends WizardView {
        void showSendError();

        void showCodeNotEntered();

        void showEmail(String email);

        void showResendSuccess(String email);

        void showResendError();
    }
}
