/*
 * What the app learned of the controller's state when it connected: its configuration wizard
 * status.
 */
package com.ralmefen.dispatch.results;

public class HcStatusResult {

    private final WizardStatus wizardStatus;

    public HcStatusResult(WizardStatus wizardStatus) {
        this.wizardStatus = wizardStatus;
    }

    public WizardStatus getWizardStatus() {
        return wizardStatus;
    }
}
