/*
 * Writes the protected formHelper field of a LocalLoginFragment from outside the class; this works
 * because the injector sits in the same package.
 */
package com.ralmefen.tablet.hc_wizard.connection;

import com.ralmefen.commons.views.ButtonStateHelper;

public final class LocalLoginFragmentInjector {
    public static void injectFormHelper(LocalLoginFragment instance, ButtonStateHelper formHelper) {
        instance.formHelper = formHelper;
    }
}
