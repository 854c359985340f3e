/*
 * The first wizard screen: connect to a Home Center, or configure a new one.
 */
package com.ralmefen.hc_wizard.steps.welcome;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class WelcomeContract {

    public interface View extends WizardView {
    }

    public interface Presenter extends WizardPresenter<WelcomeModel> {
        void onConnectClicked();

        void onConfigureClicked();
    }
}
