/*
 * The flow stepped aside; the host hides the wizard and lets the controller continue the flow that started it.
 */
package com.ralmefen.hc_wizard.results;

public class ContinueResult extends WizardResult {
}
