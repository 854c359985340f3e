/*
 * The screen that confirms the Home Center's user account: the e-mail it now has.
 */
package com.ralmefen.hc_wizard.account.success;

import com.ralmefen.hc_wizard.WizardView;

public class LocalUserSuccessContract {

    public interface View extends WizardView {
        void showEmail(String email);
    }
}
