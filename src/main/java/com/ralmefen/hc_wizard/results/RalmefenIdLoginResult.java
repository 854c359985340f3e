/*
 * The user signed in to the Ralmefen ID: the host clears the sign-in request and reloads the page.
 */
package com.ralmefen.hc_wizard.results;

public class RalmefenIdLoginResult extends WizardResult {
}
