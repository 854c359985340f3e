/*
 * Static setters that write dependencies straight into a TermsAcceptanceFragment, one setter per
 * field. Each one assigns the given value without any check, so passing null leaves that field
 * null. The class sits in the same package as the fragment because those fields are protected, and
 * Java lets same-package code assign them.
 */
package com.ralmefen.tablet.hc_wizard.legal.acceptance;

import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;
import com.ralmefen.tablet.services.SetupWizardService;

public final class TermsAcceptanceFragmentInjector {
	public static void injectAcceptanceBinder(TermsAcceptanceFragment target, ButtonStateHelper acceptanceBinder) {
		target.acceptanceBinder = acceptanceBinder;
	}
	public static void injectRalmefenIdApi(TermsAcceptanceFragment target, AccountService ralmefenIdApi) {
		target.ralmefenIdApi = ralmefenIdApi;
	}
	public static void injectCommunication(TermsAcceptanceFragment target, RalmefenIdClient communication) {
		target.communication = communication;
	}
	public static void injectSetupWizardService(TermsAcceptanceFragment target, SetupWizardService appServices) {
		target.appServices = appServices;
	}
	public static void injectHcAccountService(TermsAcceptanceFragment target, HcAccountService ralmefenIdCallback) {
		target.ralmefenIdCallback = ralmefenIdCallback;
	}
}
