/*
 * Static setter that stores a ButtonStateHelper into a RemoteLoginFragment's protected validator
 * field.
 */
package com.ralmefen.tablet.hc_wizard.remotelogin;

import com.ralmefen.commons.views.ButtonStateHelper;

public final class RemoteLoginInjector
{
    public static void injectValidator(RemoteLoginFragment instance, ButtonStateHelper validator) {
        instance.validator = validator;
    }
}
