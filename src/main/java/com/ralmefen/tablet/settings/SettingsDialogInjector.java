/*
 * Static setters that write SettingsDialog's three dependency fields; they must have run by the
 * time its setup() reads fingerprintHelper and ralmefenIdClient, or those calls fail on null.
 */
package com.ralmefen.tablet.settings;

import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.fingerprint.FingerprintHelper;
import com.ralmefen.hc_wizard.services.HcWizardService;

public final class SettingsDialogInjector {
    public static void setHcWizardService(SettingsDialog instance, HcWizardService hcWizardService) {
        instance.hcWizardService = hcWizardService;
    }

    public static void setRalmefenIdClient(SettingsDialog instance, RalmefenIdClient ralmefenIdClient) {
        instance.ralmefenIdClient = ralmefenIdClient;
    }

    public static void setFingerprintHelper(SettingsDialog instance, FingerprintHelper fingerprintHelper) {
        instance.fingerprintHelper = fingerprintHelper;
    }
}
