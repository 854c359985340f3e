/*
 * Sets the e-mail and password of the Home Center's own user. Once the Home Center took them, the
 * app logs in with them from then on (the saved system is updated), and the account is remembered
 * for the following steps.
 */
package com.ralmefen.hc_wizard.account.localuser;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.UpdateLocalUserRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.hc_wizard.AccountRules;
import com.ralmefen.hc_wizard.account.AccountInfo;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class LocalUserModel {

    public boolean isEmailValid(String email) {
        return AccountRules.isEmailValid(email);
    }

    public boolean isPasswordValid(String password) {
        return AccountRules.isPasswordValid(password);
    }

    public void update(HcSystem hcSystem, final String email, final String password,
                       final ApiCallback<ApiResult, ApiError> callback) {
        final HcSystem target = hcSystem != null ? hcSystem : HcSystemManager.getActiveHcSystem();
        ServiceLocator.getInstance().getDispatcher().dispatch(new UpdateLocalUserRequest(email, password), target,
                new ApiCallback<ApiResult, ApiError>() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        target.setLocalLoginAndPassword(email, password);
                        target.update();
                        ServiceLocator.getInstance().getWizardSession()
                                .setAccountInfo(new AccountInfo(email, target.getHcSerial(), 0));
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                });
    }
}
