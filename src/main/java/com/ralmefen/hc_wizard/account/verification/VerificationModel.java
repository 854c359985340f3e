/*
 * The e-mail the Home Center sent its code to, and the calls that verify the code and send it
 * again.
 */
package com.ralmefen.hc_wizard.account.verification;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.ResendLocalUserCodeRequest;
import com.ralmefen.dispatch.requests.VerifyLocalUserRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.hc_wizard.account.AccountInfo;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

/**
 * Wraps the two Home Center calls of the code screen and picks the e-mail it shows; each call
 * passes the dispatcher's answer straight to the caller's callback, and nothing is kept between
 * calls.
 */
public class VerificationModel {

    public String getEmail(AccountInfo accountInfo) {
        // With no remembered account an empty e-mail is shown; otherwise the account's title
        // serves as the address.
        return accountInfo == null ? "" : accountInfo.title;
    }

    public void verify(HcSystem hcSystem, String code, ApiCallback<ApiResult, ApiError> callback) {
        ServiceLocator.getInstance().getDispatcher().dispatch(new VerifyLocalUserRequest(code), hcSystem, callback);
    }

    public void resend(HcSystem hcSystem, ApiCallback<ApiResult, ApiError> callback) {
        ServiceLocator.getInstance().getDispatcher().dispatch(new ResendLocalUserCodeRequest(), hcSystem, callback);
    }
}
