/*
 * The app's Ralmefen ID state as the popups and the sign-in wizard need it: the client with its
 * session, the wizard service, and the Home Center the app uses (the one a sign-in binds).
 * showWizard opens the Ralmefen ID wizard on the running screen.
 */
package com.ralmefen.ralmefen_id.service;

import android.text.TextUtils;

import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

public abstract class RalmefenIdServiceState {

    protected final AppPrefs appPrefs;
    protected final RalmefenIdClient ralmefenIdClient;
    protected final HcWizardService hcWizardService;

    public RalmefenIdServiceState(AppPrefs appPrefs, RalmefenIdClient ralmefenIdClient, HcWizardService hcWizardService) {
        this.appPrefs = appPrefs;
        this.ralmefenIdClient = ralmefenIdClient;
        this.hcWizardService = hcWizardService;
    }

    /**
     * The serial of the saved Home Center the app connects to, or null before one is saved.
     */
    public String getActiveHcSerial() {
        if (!HcSystemManager.hasSavedHcSystems()) {
            return null;
        }
        HcSystem hcSystem = HcSystemManager.getActiveHcSystem();
        return hcSystem == null || TextUtils.isEmpty(hcSystem.getHcSerial()) ? null : hcSystem.getHcSerial();
    }

    protected abstract void showWizard();
}
