/*
 * The flow that follows the configuration wizard: it shows no screen of its own and ends at once
 * with an AddDeviceResult, on which the host opens the add-device screens.
 */
package com.ralmefen.hc_wizard.flows;

import android.support.v4.app.Fragment;

import com.ralmefen.flow.Tagged;
import com.ralmefen.hc_wizard.BaseRouter;
import com.ralmefen.hc_wizard.results.AddDeviceResult;

public class AddingDevicesFlow extends BaseRouter {

    @Override
    public Fragment getStartFragment() {
        flowManager.setFlowData(new AddDeviceResult());
        return null;
    }

    @Override
    public Fragment getFragment(Tagged tag) {
        return null;
    }
}
