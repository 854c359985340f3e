/*
 * Writes services and the RalmefenIdClient into fields of a given MainActivity, one static setter
 * per field, so code outside the activity can supply them. Each setter simply overwrites its field
 * without any checks.
 */
package com.ralmefen.tablet;

import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.tablet.services.SetupWizardService;

public final class ActivityFieldSetter {

    public static void setHcWizardService(MainActivity mainActivity, HcWizardService service) {
        mainActivity.hcWizardService = service;
    }

    public static void setRalmefenIdClient(MainActivity mainActivity, RalmefenIdClient ralmefenIdClient) {
        mainActivity.ralmefenIdClient = ralmefenIdClient;
    }

    public static void setSetupWizardService(MainActivity mainActivity, SetupWizardService service) {
        mainActivity.setupWizardService = service;
    }
}
