/*
 * The screen shown when the update failed: try again, or skip the update.
 */
package com.ralmefen.hc_wizard.update.error;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class ErrorContract {

    public interface View extends WizardView {
        void showErrorHud();
    }

    public interface Presenter extends WizardPresenter<ErrorModel> {
        void onNextClicked();

        void onSkipClicked();
    }
}
