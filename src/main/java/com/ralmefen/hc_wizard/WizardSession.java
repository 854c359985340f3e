/*
 * Wizard data that outlives one screen: the Home Center account the wizard last updated (its
 * e-mail, kept in the app preferences), which the local user success screen shows.
 */
package com.ralmefen.hc_wizard;

import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.hc_wizard.account.AccountInfo;

public class WizardSession {

    private final AppPrefs prefs;

    public WizardSession(AppPrefs prefs) {
        this.prefs = prefs;
    }

    public AccountInfo getAccountInfo() {
        return prefs.getUserPojo();
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        prefs.setUserPojo(accountInfo);
    }
}
