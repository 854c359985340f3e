/*
 * The Ralmefen ID sign-in screen, e-mail step: the e-mail field and its error, the "later" and
 * "don't show again" choices, and the warning before leaving the sign-in.
 */
package com.ralmefen.hc_wizard.presenters.remotelogin;

import com.ralmefen.commons.views.dialogs.DialogButton;
import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class RemoteLoginContract {

    public interface RemoteLoginView extends WizardView {
        void showEmailFormatError();

        void showApiError();

        void setEmail(String email);

        void showSkipContainer();

        void hideSkipContainer();

        void showDontShowLayout();

        void hideDontShowLayout();

        void showHomeWarning(DialogButton.DialogButtonListener onClose);
    }

    public interface RemoteLoginPresenter extends WizardPresenter<RemoteLoginModule> {
        void login(String email, boolean autoBind);

        void onDontShowClicked();

        void onLoginLaterClicked();
    }
}
