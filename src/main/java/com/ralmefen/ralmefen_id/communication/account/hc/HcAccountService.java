/*
 * Ralmefen ID calls that concern a Home Center. loginAndBind signs the session's account in with
 * the given password and binds the Home Center of the wizard session to it: BINDED when it is the
 * account's (or there is none yet), NOT_BINDED when it still belongs to a remote-access account
 * that must be migrated first, TERMS_NOT_ACCEPTED when the account has to accept the current terms
 * before anything else. migrate moves the Home Center from its remote-access account (login and
 * password) to the signed-in account. A Home Center of another account is refused by the service
 * (ResponseError 403).
 */
package com.ralmefen.ralmefen_id.communication.account.hc;

import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.RalmefenIdConnection;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.api.session.WizardSessionProvider;

import java.util.HashMap;
import java.util.Map;

public class HcAccountService {

    public enum Binding {
        BINDED, NOT_BINDED, TERMS_NOT_ACCEPTED
    }

    private static class BindReply {
        private boolean binded;
    }

    private final AccountService accountService;
    private final RalmefenIdClient client;
    private WizardSessionProvider sessionProvider;

    public HcAccountService(AccountService accountService, RalmefenIdClient client) {
        this.accountService = accountService;
        this.client = client;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public void setSessionProvider(WizardSessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    public void loginAndBind(String password, final ApiCallback<Binding, ApiError> callback) {
        client.getSession().setPassword(password);
        client.signIn(new ApiCallback<RalmefenIdConnection.SignIn, ApiError>() {
            @Override
            public void onSuccess(RalmefenIdConnection.SignIn signIn) {
                if (!signIn.isTermsAccepted()) {
                    callback.onSuccess(Binding.TERMS_NOT_ACCEPTED);
                } else {
                    bind(callback);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        });
    }

    public void bind(ApiCallback<Binding, ApiError> callback) {
        String serial = getHcSerial();
        if (serial == null) {
            callback.onSuccess(Binding.BINDED);
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("serialNumber", serial);
        post("/user/devices/bind", body, callback);
    }

    public void migrate(String login, String password, ApiCallback<Binding, ApiError> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("login", login);
        body.put("password", password);
        body.put("serialNumber", getHcSerial());
        post("/user/devices/migrate", body, callback);
    }

    private String getHcSerial() {
        return sessionProvider != null ? sessionProvider.getHcSerial() : null;
    }

    private void post(String path, Map<String, Object> body, final ApiCallback<Binding, ApiError> callback) {
        client.getCommunication().post(path, JsonMapper.getInstance().toJson(body), client.getSession().getCredentials(),
                new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String reply) {
                        BindReply bind;
                        try {
                            bind = JsonMapper.getInstance().fromJson(reply, BindReply.class);
                        } catch (RuntimeException e) {
                            bind = null;
                        }
                        if (bind == null) {
                            callback.onFailure(new ParsingError("no binding state"));
                        } else {
                            callback.onSuccess(bind.binded ? Binding.BINDED : Binding.NOT_BINDED);
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                });
    }
}
