/*
 * Dagger module of the Ralmefen ID client. The service's base URL is the setting the REST client
 * reads (system property ralmefen.cloud.baseUrl), unless one is given; the context holds the
 * stored account and token.
 */
package com.ralmefen.ralmefen_id.di.module;

import android.content.Context;

import com.ralmefen.backend.api.RestClient;
import com.ralmefen.network.client.ApiClient;
import com.ralmefen.oauth.config.AuthConfig;
import com.ralmefen.oauth.prefs.AuthPreferences;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.RalmefenIdCommunication;
import com.ralmefen.ralmefen_id.communication.RalmefenIdConnection;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;
import com.ralmefen.ralmefen_id.storage.RalmefenIdStorage;

import dagger.Module;
import dagger.Provides;

@Module
public class RalmefenIdModule {

    /**
     * This client id is handed to AuthConfig together with baseUrl.
     */
    private static final String CLIENT_ID = "ralmefen-tablet";

    private final Context context;
    private final String baseUrl;

    public RalmefenIdModule(Context context) {
        // The base URL is taken from a new RestClient, so the Ralmefen ID calls go to the same
        // address the REST client reads.
        this(context, new RestClient().getBaseUrl());
    }

    /**
     * provideApiClient and provideAuthConfig both use baseUrl, so the API calls and the
     * authentication configuration point at the same server.
     */
    public RalmefenIdModule(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    @Provides
    public ApiClient provideApiClient() {
        return new ApiClient(baseUrl);
    }

    @Provides
    public RalmefenIdCommunication provideCommunication(ApiClient apiClient) {
        return new RalmefenIdCommunication(apiClient);
    }

    @Provides
    public AuthConfig provideAuthConfig() {
        return new AuthConfig(baseUrl, CLIENT_ID);
    }

    @Provides
    public RalmefenIdConnection provideConnection(AuthConfig authConfig) {
        return new RalmefenIdConnection(authConfig);
    }

    @Provides
    public RalmefenIdStorage provideStorage() {
        // Storage and preferences are both built from the context this module keeps.
        return new RalmefenIdStorage(context);
    }

    @Provides
    public AuthPreferences providePreferences() {
        return new AuthPreferences(context);
    }

    @Provides
    public RalmefenIdClient provideClient(RalmefenIdCommunication communication, RalmefenIdConnection connection,
                                          RalmefenIdStorage storage, AuthPreferences preferences) {
        return new RalmefenIdClient(communication, connection, storage, preferences);
    }

    @Provides
    public AccountService provideAccountService(RalmefenIdCommunication communication, RalmefenIdConnection connection,
                                                RalmefenIdStorage storage, AuthPreferences preferences) {
        return new AccountService(communication);
    }

    @Provides
    public HcAccountService provideHcAccountService(AccountService accountService, RalmefenIdClient client) {
        // The AccountService handed in is the one this module's own provider builds, and the
        // client is built through provideClient.
        return new HcAccountService(accountService, client);
    }
}
