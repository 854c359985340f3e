/*
 * Creating a Ralmefen ID: the password typed twice, the password rules and their errors.
 */
package com.ralmefen.hc_wizard.presenters.newfibaroid;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class NewRalmefenIdContract {

    public interface NewRalmefenIdView extends WizardView {
        void showSubtitleWithEmail(String email);

        void showPasswordRulesHint();

        void showPasswordError();

        void showPasswordsMismatch();

        void resetLayout();
    }

    public interface NewRalmefenIdPresenter extends WizardPresenter<NewRalmefenIdModule> {
        void createAccount(String password, String confirmation);

        void onHintClicked();
    }
}
