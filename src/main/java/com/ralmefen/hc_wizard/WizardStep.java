/*
 * Wizard screen that is one step of a longer sequence (the update steps, the e-mail verification):
 * it can show the footer and can say it is the last step.
 */
package com.ralmefen.hc_wizard;

public abstract class WizardStep extends BaseWizardFragment {

    public boolean isLastStep() {
        return false;
    }

    protected void setupFooter() {
        setFooterVisible(true);
    }
}
