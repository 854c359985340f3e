/*
 * Retry goes back to the step that needed the network once the tablet is on one again.
 */
package com.ralmefen.hc_wizard.setup.wifi_error;

import com.ralmefen.mvp.BasePresenter;

public class WifiErrorPresenter extends BasePresenter<WifiErrorModel, WifiErrorContract.Screen> implements WifiErrorContract.Presenter {

    @Override
    public void onRetryClicked() {
        if (model.isNetworkAvailable()) {
            flow.back();
        }
    }
}
