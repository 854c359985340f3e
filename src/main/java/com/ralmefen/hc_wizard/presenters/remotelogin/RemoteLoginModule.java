/*
 * What the e-mail step knows: how often the user has put off the sign-in (from the second time on
 * the user may choose not to be asked again).
 */
package com.ralmefen.hc_wizard.presenters.remotelogin;

import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.core.ServiceLocator;

public class RemoteLoginModule {

    public boolean canStopAsking() {
        return prefs().getFidSkipCounter() >= 1;
    }

    public void onSkipped() {
        prefs().incrementFidSkipCounter();
    }

    private static AppPrefs prefs() {
        return ServiceLocator.getInstance().getSharedCache();
    }
}
