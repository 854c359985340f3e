/*
 * The user logged in to a Home Center: the host reloads the current Home Center.
 */
package com.ralmefen.hc_wizard.results;

public class HcChangedResult extends WizardResult {
}
