/*
 * Sets the protected formHelper field on a ManualAddingFragment; it relies on sharing that
 * fragment's package.
 */
package com.ralmefen.tablet.hc_wizard.connection;

public final class ManualAddingFragmentInjector {
    public static void injectFormHelper(ManualAddingFragment instance, com.ralmefen.commons.views.ButtonStateHelper formHelper) {
        instance.formHelper = formHelper;
    }
}
