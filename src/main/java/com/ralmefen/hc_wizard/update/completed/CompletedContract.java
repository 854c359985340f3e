/*
 * The screen shown once the Home Center runs its new version.
 */
package com.ralmefen.hc_wizard.update.completed;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class CompletedContract {

    public interface View extends WizardView {
        void showHc2Image();

        void showLiteImage();

        String getNextFragmentName();

        boolean isLastStep();
    }

    public interface Presenter extends WizardPresenter<CompletedModel> {
        void onNextClicked();
    }
}
