/*
 * The adding-devices flow ended: the host opens the add-device screens.
 */
package com.ralmefen.hc_wizard.results;

public class AddDeviceResult extends WizardResult {
}
