/*
 * Tablet variant of the popup service state that opens the HC wizard on the running MainActivity.
 * The app prefs, Ralmefen ID client and wizard service go to the base class, whose fields then feed
 * the wizard callbacks built in showWizard.
 */
package com.ralmefen.tablet.services;

import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.services.PopupServiceState;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.hc_wizard.router.RalmefenIdSettingsRouterFromPopup;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.hc_wizard.WizardFragmentRegistry;

public class SetupWizardService extends PopupServiceState {

    public SetupWizardService(AppPrefs appPrefs, RalmefenIdClient ralmefenIdClient, HcWizardService hcWizardService) {
        super(appPrefs, ralmefenIdClient, hcWizardService);
    }

    @Override protected void showWizard() {
        MainActivity activity = MainActivity.getInstance();
        // With no live MainActivity instance the call does nothing, and nothing is kept for later.
        if (activity != null) {
            activity.showWizard(new RalmefenIdSettingsRouterFromPopup(new WizardFragmentRegistry(activity)),
                    new HcWizardCallbacks(hcWizardService, ralmefenIdClient));
        }
    }
}
