/*
 * Static setters, one per field, that store values into ResetPasswordFragment's five protected
 * @Inject fields. They can reach those fields because they share the fragment's package. Nothing
 * is checked, so a null argument is stored as given.
 */
package com.ralmefen.tablet.hc_wizard.resetpassword;

import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.api.RalmefenIdCommunicator;
import com.ralmefen.ralmefen_id.communication.api.session.PasswordHasher;
import com.ralmefen.tablet.services.SetupWizardService;

public final class ResetPasswordInjector
{
    public static void injectValidator(ResetPasswordFragment instance, ButtonStateHelper validator) {
        instance.validator = validator;
    }

    public static void injectCommunicator(ResetPasswordFragment instance, RalmefenIdCommunicator communicator) {
        instance.communicator = communicator;
    }

    public static void injectRalmefenIdService(ResetPasswordFragment instance, RalmefenIdClient ralmefenIdService) {
        instance.ralmefenIdService = ralmefenIdService;
    }

    /**
     * This is the hasher that initPresenter gives a session provider and passes to the module, so
     * it must be set before initPresenter runs.
     */
    public static void injectHasher(ResetPasswordFragment instance, PasswordHasher hasher) {
        instance.hasher = hasher;
    }

    public static void injectSessionService(ResetPasswordFragment instance, SetupWizardService sessionService) {
        instance.sessionService = sessionService;
    }
}
