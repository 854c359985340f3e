/*
 * Whether the tablet is on a local network now.
 */
package com.ralmefen.hc_wizard.setup.wifi_info;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.hc_wizard.NetworkStateChecker;

public class WifiInfoModel {

    public boolean isNetworkAvailable() {
        NetworkStateChecker checker = ServiceLocator.getInstance().getSetupCheck();
        return checker == null || checker.isNetworkAvailable();
    }
}
