/*
 * The question whether the Home Center's alarm is to be used.
 */
package com.ralmefen.hc_wizard.alarm.configuration;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class AlarmConfigurationContract {

    public interface View extends WizardView {
        void showNetworkError();

        String getNextFragmentName();
    }

    public interface Presenter extends WizardPresenter<AlarmConfigurationModel> {
        void onYesClicked();

        void onNoClicked();
    }
}
