/*
 * Tells the HC account service which Home Center the wizard binds to the account: the one the app
 * uses, if it has one yet.
 */
package com.ralmefen.ralmefen_id.communication.api.session;

import com.ralmefen.ralmefen_id.service.RalmefenIdServiceState;

public class WizardSessionProvider {

    private final RalmefenIdServiceState serviceState;

    public WizardSessionProvider(RalmefenIdServiceState serviceState) {
        this.serviceState = serviceState;
    }

    public String getHcSerial() {
        return serviceState.getActiveHcSerial();
    }
}
