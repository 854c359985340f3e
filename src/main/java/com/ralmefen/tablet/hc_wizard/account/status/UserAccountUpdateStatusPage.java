/*
 * Maps the shared account-update status screen to the tablet layout and to its message and button
 * views. It names ConfigurationStatusFragment as the next screen.
 */
package com.ralmefen.tablet.hc_wizard.account.status;

import com.ralmefen.hc_wizard.account.userform.LocalUserSuccessFragment;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurationStatusFragment;

public class UserAccountUpdateStatusPage extends LocalUserSuccessFragment {
    /**
     * The next screen is given as a fully qualified class name string, not as a class reference.
     */
    @Override
    public String getNextFragmentName() {
        return ConfigurationStatusFragment.class.getCanonicalName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.body_user_account_update_status;
    }

    @Override
    protected int getStatusTextId() {
        return R.id.message;
    }

    @Override
    protected int getButtonId() {
        return R.id.next;
    }
}
