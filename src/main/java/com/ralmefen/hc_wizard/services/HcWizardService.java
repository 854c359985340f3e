/*
 * The wizard's access to the Ralmefen ID service for the steps that get no service of their own:
 * the state of an e-mail, the current legal documents, and moving the Home Center from its
 * remote-access account to the signed-in account.
 */
package com.ralmefen.hc_wizard.services;

import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;

public interface HcWizardService {

    void checkEmail(String email, ApiCallback<AccountService.EmailState, ApiError> callback);

    void getDocuments(ApiCallback<AccountService.Documents, ApiError> callback);

    void migrate(String login, String password, ApiCallback<HcAccountService.Binding, ApiError> callback);
}
