/*
 * The alarm PIN screen: the next button is enabled only for an acceptable PIN.
 */
package com.ralmefen.hc_wizard.alarm.pin;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class AlarmPinContract {

    public interface View extends WizardView {
        void enableNextButton();

        void disableNextButton();
    }

    public interface Presenter extends WizardPresenter<AlarmPinModel> {
        void onPinChanged(String pin, boolean isResetting);

        void onNextClicked();
    }
}
