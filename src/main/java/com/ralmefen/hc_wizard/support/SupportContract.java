/*
 * The support contact screen: the Home Center's picture, why the support is needed, and the
 * support number, as a call button where the tablet can call.
 */
package com.ralmefen.hc_wizard.support;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class SupportContract {

    public interface View extends WizardView {
        void showHc2Image();

        void showHclImage();

        void showRemoteAccessSubtitle();

        void setRemoteAccessSubtitle();

        void showWifiSubtitle();

        void showCallButton(String number);

        void showNumber(String number);

        void callSupport();

        boolean isHomeVisible();
    }

    public interface Presenter extends WizardPresenter<SupportStateStore> {
        void onCallSupportClicked();
    }
}
