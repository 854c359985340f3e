/*
 * Once the tablet is on the network, the Home Centers on it are listed (MULTIPLE_HC_FOUND);
 * without a network the Wi-Fi error follows.
 */
package com.ralmefen.hc_wizard.setup.wifi_info;

import com.ralmefen.flow.TagHolder;
import com.ralmefen.mvp.BasePresenter;

public class WifiInfoPresenter extends BasePresenter<WifiInfoModel, WifiInfoContract.Screen> implements WifiInfoContract.Presenter {

    @Override
    public void onNextClicked() {
        flow.handleTag(new TagHolder(model.isNetworkAvailable() ? "MULTIPLE_HC_FOUND" : "WIFI_ERROR"));
    }
}
