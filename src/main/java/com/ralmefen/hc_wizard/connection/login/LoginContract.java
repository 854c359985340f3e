/*
 * The Home Center login screen: its errors and info, and the presenter's login and forgotten
 * password actions.
 */
package com.ralmefen.hc_wizard.connection.login;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class LoginContract {

    public interface Screen extends WizardView {
        void showApiError();

        void showResetPasswordInfo();

        void showLoginError();
    }

    public interface Presenter extends WizardPresenter<LoginModel> {
        void onLoginClicked(String login, String password);

        void onForgotPasswordClicked(String login);
    }
}
