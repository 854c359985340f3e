/*
 * The Wi-Fi step of the set-up: the tablet must be on the network of the new Home Center.
 */
package com.ralmefen.hc_wizard.setup.wifi_info;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class WifiInfoContract {

    public interface Screen extends WizardView {
    }

    public interface Presenter extends WizardPresenter<WifiInfoModel> {
        void onNextClicked();
    }
}
