/*
 * The account being created: the e-mail of the session and the password chosen for it, which the
 * terms step registers.
 */
package com.ralmefen.hc_wizard.presenters.newfibaroid;

import com.ralmefen.hc_wizard.AccountRules;
import com.ralmefen.ralmefen_id.communication.RalmefenIdSession;

public class NewRalmefenIdModule {

    public boolean isPasswordValid(String password) {
        return AccountRules.isPasswordValid(password);
    }

    public void choosePassword(RalmefenIdSession session, String password) {
        session.setPassword(password);
    }
}
