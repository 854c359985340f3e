/*
 * The Ralmefen ID sign-in screen, password step: password error, the reset mail info, and the
 * errors of signing in and binding the Home Center.
 */
package com.ralmefen.hc_wizard.presenters;

import com.ralmefen.hc_wizard.WizardView;

public class ResetPasswordContract {

    public interface ResetPasswordView extends WizardView {
        void showPasswordError();

        void showResetPasswordInfo();

        void showNetworkError();

        void showCannotCreateError();

        void showConnectionError();
    }
}
