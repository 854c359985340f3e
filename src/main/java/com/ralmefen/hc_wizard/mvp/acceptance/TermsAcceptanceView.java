/*
 * What the terms acceptance screens show for their presenter: the errors of creating the account
 * or signing in, and the layout without the "don't show again" choice.
 */
package com.ralmefen.hc_wizard.mvp.acceptance;

public interface TermsAcceptanceView {

    void showRalmefenIdCreateError();

    void hideDontShowLayout();

    void showInvalidPassword();

    void showNetworkError();

    void showConnectionError();
}
