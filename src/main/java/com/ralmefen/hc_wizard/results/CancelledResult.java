/*
 * The wizard was left without finishing (back or home).
 */
package com.ralmefen.hc_wizard.results;

public class CancelledResult extends WizardResult {
}
