/*
 * Static setters, one per field, that store values into ResetPasswordFragment's five protected
 * @Inject fields. They can reach those fields because they share the fragment's package. Nothing
 * is checked, so a null argument is stored as given.
 */
package com.ralmefen.tablet.hc_wizard.resetpassword;

import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;
import com.ralmefen.tablet.services.SetupWizardService;

public final class ResetPasswordInjector
{
    public static void injectFormHelper(ResetPasswordFragment instance, ButtonStateHelper validator) {
        instance.validator = validator;
    }

    public static void injectCommunicator(ResetPasswordFragment instance, AccountService communicator) {
        instance.communicator = communicator;
    }

    public static void injectRalmefenIdService(ResetPasswordFragment instance, RalmefenIdClient ralmefenIdService) {
        instance.ralmefenIdService = ralmefenIdService;
    }

    /**
     * This is the hasher that initPresenter gives a session provider and passes to the module, so
     * it must be set before initPresenter runs.
     */
    public static void injectHcAccountService(ResetPasswordFragment instance, HcAccountService hasher) {
        instance.hasher = hasher;
    }

    public static void injectSetupWizardService(ResetPasswordFragment instance, SetupWizardService sessionService) {
        instance.sessionService = sessionService;
    }
}
