/*
 * The e-mail of the account being verified (the client's session) and the call that sends the
 * verification mail again.
 */
package com.ralmefen.hc_wizard.verification;

import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;

public class VerificationInteractor {

    private final RalmefenIdClient client;
    private final AccountService accountService;

    public VerificationInteractor(RalmefenIdClient client, AccountService accountService) {
        this.client = client;
        this.accountService = accountService;
    }

    public String getEmail() {
        return client.getSession().getEmail();
    }

    public void resend(ApiCallback<ApiResult, ApiError> callback) {
        accountService.resendVerification(getEmail(), callback);
    }
}
