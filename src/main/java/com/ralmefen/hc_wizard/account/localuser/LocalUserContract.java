/*
 * The form that gives the Home Center's own user an e-mail and password: its field errors, the
 * password rules and the update error.
 */
package com.ralmefen.hc_wizard.account.localuser;

import com.ralmefen.hc_wizard.WizardView;

public class LocalUserContract {

    public interface View extends WizardView {
        void showUpdateError();

        void showInvalidEmail();

        void showPasswordsMismatch();

        void showInvalidPassword();

        void showPasswordRules();
    }
}
