/*
 * The Wi-Fi error screen: the tablet has no local network; one action, retry.
 */
package com.ralmefen.hc_wizard.setup.wifi_error;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class WifiErrorContract {

    public interface Screen extends WizardView {
    }

    public interface Presenter extends WizardPresenter<WifiErrorModel> {
        void onRetryClicked();
    }
}
