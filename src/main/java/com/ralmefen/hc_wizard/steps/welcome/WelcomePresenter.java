/*
 * The welcome step. Without a local network both choices lead to the Wi-Fi error. Connect: with
 * the Ralmefen ID service reachable (internet) the user signs in first
 * (CONNECT_FLOW_AND_HAS_INTERNET, or HC_ALREADY_ADDED_AND_INTERNET_CONNECTED when a Home Center is
 * saved); without it the local network is searched, and a single Home Center goes straight to its
 * login (SINGLE_HC_FOUND) while any other count opens the list (MULTIPLE_HC_FOUND). Configure sets
 * the configure mode and signs in first when the service is reachable
 * (CONFIGURE_FLOW_AND_HAS_INTERNET), else goes to the Home Center type (CONFIGURE_FLOW_AND_NO_HC_FOUND).
 */
package com.ralmefen.hc_wizard.steps.welcome;

import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.connection.finder.HomeCenterItem;
import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.account.AccountService;

import java.util.List;

public class WelcomePresenter extends BasePresenter<WelcomeModel, WelcomeContract.View> implements WelcomeContract.Presenter {

    private interface InternetCheck {
        void onChecked(boolean hasInternet);
    }

    @Override
    public void onConnectClicked() {
        callbacks().setConfigureMode(false);
        if (!model.isNetworkAvailable()) {
            navigate("WIFI_ERROR");
            return;
        }
        checkInternet(new InternetCheck() {
            @Override
            public void onChecked(boolean hasInternet) {
                if (hasInternet) {
                    navigate(model.hasSavedHomeCenter() ? "HC_ALREADY_ADDED_AND_INTERNET_CONNECTED" : "CONNECT_FLOW_AND_HAS_INTERNET");
                } else {
                    model.findHomeCenters(new WelcomeModel.FoundCallback() {
                        @Override
                        public void onFound(List<HomeCenterItem> homeCenters) {
                            if (homeCenters.size() == 1) {
                                flow.getFlowData().setValue(JsonMapper.getInstance().toJson(homeCenters.get(0)));
                                navigate("SINGLE_HC_FOUND");
                            } else {
                                navigate("MULTIPLE_HC_FOUND");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onConfigureClicked() {
        callbacks().setConfigureMode(true);
        if (!model.isNetworkAvailable()) {
            navigate("WIFI_ERROR");
            return;
        }
        checkInternet(new InternetCheck() {
            @Override
            public void onChecked(boolean hasInternet) {
                navigate(hasInternet ? "CONFIGURE_FLOW_AND_HAS_INTERNET" : "CONFIGURE_FLOW_AND_NO_HC_FOUND");
            }
        });
    }

    private void checkInternet(final InternetCheck check) {
        callbacks().getWizardService().getDocuments(new ApiCallback<AccountService.Documents, ApiError>() {
            @Override
            public void onSuccess(AccountService.Documents documents) {
                check.onChecked(true);
            }

            @Override
            public void onFailure(ApiError error) {
                check.onChecked(false);
            }
        });
    }

    private HcWizardCallbacks callbacks() {
        return (HcWizardCallbacks) flow.getCondition();
    }

    private void navigate(String tag) {
        flow.handleTag(new TagHolder(tag));
    }
}
