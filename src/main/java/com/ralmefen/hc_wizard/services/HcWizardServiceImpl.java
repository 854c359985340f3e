/*
 * HcWizardService over the HC account service (and its account service) and the client, whose
 * session supplies the e-mail being checked.
 */
package com.ralmefen.hc_wizard.services;

import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;

public class HcWizardServiceImpl implements HcWizardService {

    private final HcAccountService hcAccountService;
    private final RalmefenIdClient client;

    /**
     * Both collaborators are required: e-mail and document calls go through the HC account
     * service, and checkEmail also writes to the client's session.
     */
    public HcWizardServiceImpl(HcAccountService hcAccountService, RalmefenIdClient client) {
        this.hcAccountService = hcAccountService;
        this.client = client;
    }

    @Override
    public void checkEmail(String email, ApiCallback<AccountService.EmailState, ApiError> callback) {
        // The e-mail is stored in the session before the request is sent. It therefore stays there
        // even if the check fails, and later steps can read it from the session.
        client.getSession().setEmail(email);
        hcAccountService.getAccountService().checkEmail(email, callback);
    }

    @Override
    public void getDocuments(ApiCallback<AccountService.Documents, ApiError> callback) {
        // Documents come from the plain account service, while migrate below goes to the HC
        // account service itself.
        hcAccountService.getAccountService().getDocuments(callback);
    }

    @Override
    public void migrate(String login, String password, ApiCallback<HcAccountService.Binding, ApiError> callback) {
        hcAccountService.migrate(login, password, callback);
    }
}
