/*
 * Static setters that write the three injected fields of VerificationCodeStep directly, without
 * using the app component. They reach the protected fields because they share its package.
 */
package com.ralmefen.tablet.hc_wizard.verification;

import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.tablet.services.SetupWizardService;

public final class VerificationInjector {
	public static void setCommunicator(VerificationCodeStep target,
			AccountService communicator) {
		target.communicator = communicator;
	}

	public static void setSession(VerificationCodeStep target, RalmefenIdClient ralmefenIdClient) {
		target.session = ralmefenIdClient;
	}

	public static void setService(VerificationCodeStep target, SetupWizardService service) {
		target.service = service;
	}
}
