/*
 * What the terms acceptance steps work with: the client (its session holds the e-mail and
 * password), the account service that registers the account or records the acceptance, the HC
 * account service that signs in and binds the Home Center afterwards, and the tag that opened the
 * screen (none when the screen starts its own flow).
 */
package com.ralmefen.hc_wizard.mvp.acceptance;

import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.flow.Tagged;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;

public class TermsAcceptanceModel {

    private final RalmefenIdClient client;
    private final AccountService accountService;
    private final Tagged tagSource;
    private final HcAccountService hcAccountService;

    public TermsAcceptanceModel(RalmefenIdClient client, AccountService accountService, Tagged tagSource,
                                HcAccountService hcAccountService) {
        this.client = client;
        this.accountService = accountService;
        this.tagSource = tagSource;
        this.hcAccountService = hcAccountService;
    }

    /**
     * True when the screen was reached inside a sign-in flow rather than starting a flow of its
     * own.
     */
    public boolean isInSignInFlow() {
        return tagSource != null;
    }

    public boolean hasAccount() {
        return client.getSession().getCredentials() != null;
    }

    public void register(final ApiCallback<ApiResult, ApiError> callback) {
        accountService.getDocuments(new Documents(callback) {
            @Override
            public void onSuccess(AccountService.Documents documents) {
                accountService.register(client.getSession().getEmail(), client.getSession().getCredentials().getPassword(),
                        documents, callback);
            }
        });
    }

    public void acceptAndSignIn(final ApiCallback<HcAccountService.Binding, ApiError> callback) {
        accountService.getDocuments(new Documents(callback) {
            @Override
            public void onSuccess(final AccountService.Documents documents) {
                accountService.acceptTerms(client.getSession().getCredentials(), documents,
                        new ApiCallback<ApiResult, ApiError>() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                hcAccountService.loginAndBind(client.getSession().getCredentials().getPassword(), callback);
                            }

                            @Override
                            public void onFailure(ApiError error) {
                                callback.onFailure(error);
                            }
                        });
            }
        });
    }

    public void logout() {
        client.getSession().logout();
    }

    private abstract static class Documents implements ApiCallback<AccountService.Documents, ApiError> {
        private final ApiCallback<?, ApiError> callback;

        Documents(ApiCallback<?, ApiError> callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(ApiError error) {
            callback.onFailure(error);
        }
    }
}
