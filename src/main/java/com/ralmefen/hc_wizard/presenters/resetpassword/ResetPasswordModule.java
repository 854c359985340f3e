/*
 * The password step's access to the account: signing in with the password and binding the Home
 * Center (the HC account service), and the password reset mail for the e-mail the e-mail step
 * left in the flow data.
 */
package com.ralmefen.hc_wizard.presenters.resetpassword;

import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.flow.FlowResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;

public class ResetPasswordModule {

    private final FlowResult flowData;
    private final HcAccountService hcAccountService;

    public ResetPasswordModule(FlowResult flowData, HcAccountService hcAccountService) {
        this.flowData = flowData;
        this.hcAccountService = hcAccountService;
    }

    public void signIn(String password, ApiCallback<HcAccountService.Binding, ApiError> callback) {
        hcAccountService.loginAndBind(password, callback);
    }

    public void sendResetMail(ApiCallback<ApiResult, ApiError> callback) {
        hcAccountService.getAccountService().resetPassword(flowData.getValue(), callback);
    }
}
