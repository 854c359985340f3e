/*
 * Signs in to the Ralmefen ID service: posts the app's client id to /user/login with the account's
 * e-mail and password and returns what the service answers, the access token and the versions of
 * the terms of service and privacy policy the account has accepted and the current ones.
 */
package com.ralmefen.ralmefen_id.communication;

import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.oauth.config.AuthConfig;

import java.util.Collections;

public class RalmefenIdConnection {

    /**
     * The reply of a sign-in.
     */
    public static class SignIn {
        private String accessToken;
        private boolean termsAccepted;

        public String getAccessToken() {
            return accessToken;
        }

        public boolean isTermsAccepted() {
            return termsAccepted;
        }
    }

    private final AuthConfig authConfig;
    private final HttpClient httpClient;

    public RalmefenIdConnection(AuthConfig authConfig) {
        this(authConfig, new HttpClient());
    }

    public RalmefenIdConnection(AuthConfig authConfig, HttpClient httpClient) {
        this.authConfig = authConfig;
        this.httpClient = httpClient;
    }

    public void signIn(Credentials credentials, final ApiCallback<SignIn, ApiError> callback) {
        String body = JsonMapper.getInstance().toJson(Collections.singletonMap("clientId", authConfig.getClientId()));
        httpClient.post(authConfig.getBaseUrl() + "/user/login", body, new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String reply) {
                SignIn signIn;
                try {
                    signIn = JsonMapper.getInstance().fromJson(reply, SignIn.class);
                } catch (RuntimeException e) {
                    signIn = null;
                }
                if (signIn == null || signIn.getAccessToken() == null) {
                    callback.onFailure(new ParsingError("no access token"));
                } else {
                    callback.onSuccess(signIn);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        }, null, new RequestOptions().withCredentials(credentials));
    }
}
