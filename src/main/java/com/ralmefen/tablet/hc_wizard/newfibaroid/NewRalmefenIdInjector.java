/*
 * Static setters that store values into NewRalmefenIdFragment's three protected @Inject fields, one
 * per field. They can reach those fields because they share the fragment's package. Each argument
 * is stored as given, null included.
 */
package com.ralmefen.tablet.hc_wizard.newfibaroid;

import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;

public final class NewRalmefenIdInjector
{
    public static void injectValidator(NewRalmefenIdFragment instance, ButtonStateHelper validator) {
        instance.validator = validator;
    }

    public static void injectCommunicator(NewRalmefenIdFragment instance, AccountService communicator) {
        instance.communicator = communicator;
    }

    public static void injectRalmefenIdService(NewRalmefenIdFragment instance, RalmefenIdClient ralmefenIdService) {
        instance.ralmefenIdService = ralmefenIdService;
    }
}
