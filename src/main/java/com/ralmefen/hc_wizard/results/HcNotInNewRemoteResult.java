/*
 * The Home Center in use is not among the account's Home Centers: the host disconnects from it.
 */
package com.ralmefen.hc_wizard.results;

public class HcNotInNewRemoteResult extends WizardResult {
}
