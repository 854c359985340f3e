/*
 * The state of the connect and Ralmefen ID flows: the wizard service and client the steps use,
 * whether the user chose to configure a new Home Center rather than connect to one, whether the
 * home button closes the wizard, the login preference of a terms-on-login flow, and the action to
 * run once the flow is done. The condition holds once the user is signed in to the Ralmefen ID.
 */
package com.ralmefen.hc_wizard.controllers;

import com.ralmefen.flow.Condition;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

public class HcWizardCallbacks implements Condition {

    private final HcWizardService hcWizardService;
    private final RalmefenIdClient ralmefenIdClient;
    private boolean configureMode;
    private boolean homeClosesWizard;
    private String loginPreference;
    private Runnable onFinishedAction;

    public HcWizardCallbacks(HcWizardService hcWizardService, RalmefenIdClient ralmefenIdClient) {
        this.hcWizardService = hcWizardService;
        this.ralmefenIdClient = ralmefenIdClient;
    }

    public HcWizardService getWizardService() {
        return hcWizardService;
    }

    public RalmefenIdClient getRalmefenIdClient() {
        return ralmefenIdClient;
    }

    public boolean isConfigureMode() {
        return configureMode;
    }

    public void setConfigureMode(boolean configureMode) {
        this.configureMode = configureMode;
    }

    public boolean isHomeClosesWizard() {
        return homeClosesWizard;
    }

    public void setHomeClosesWizard(boolean homeClosesWizard) {
        this.homeClosesWizard = homeClosesWizard;
    }

    public String getLoginPreference() {
        return loginPreference;
    }

    public void setLoginPreference(String loginPreference) {
        this.loginPreference = loginPreference;
    }

    public void setOnFinishedAction(Runnable onFinishedAction) {
        this.onFinishedAction = onFinishedAction;
    }

    /**
     * Runs the finish action once, if one was set.
     */
    public void runOnFinishedAction() {
        Runnable action = onFinishedAction;
        onFinishedAction = null;
        if (action != null) {
            action.run();
        }
    }

    @Override
    public boolean isSatisfied() {
        return ralmefenIdClient != null && ralmefenIdClient.getSession().hasRalmefenIdLogin();
    }
}
