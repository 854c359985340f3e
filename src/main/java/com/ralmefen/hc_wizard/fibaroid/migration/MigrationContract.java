/*
 * Moving the Home Center from its remote-access account to the Ralmefen ID: the remote-access
 * login and password, their errors, and skipping the move.
 */
package com.ralmefen.hc_wizard.fibaroid.migration;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class MigrationContract {

    public interface MigrationView extends WizardView {
        void setLogin(String login);

        void showApiError();

        void showNetworkError();

        void showSkipDialog();
    }

    public interface MigrationPresenter extends WizardPresenter<MigrationCredentials> {
        void login(String login, String password);

        void skip();

        void confirmSkip();
    }
}
