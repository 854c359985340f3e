/*
 * Supplies the RalmefenIdCommunication of the Ralmefen ID module for injection;
 * get() asks the module each time.
 */
package com.ralmefen.ralmefen_id.di.module;

import com.ralmefen.network.client.ApiClient;
import com.ralmefen.ralmefen_id.communication.RalmefenIdCommunication;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() first asks apiClientProvider for an ApiClient, and the module then wraps it in a new
 * RalmefenIdCommunication.
 */
public final class CommunicationFactory implements Factory<RalmefenIdCommunication> {
    private final RalmefenIdModule module;
    private final Provider<ApiClient> apiClientProvider;

    public CommunicationFactory(RalmefenIdModule module, Provider<ApiClient> apiClientProvider) {
        this.module = module;
        this.apiClientProvider = apiClientProvider;
    }

    public static Factory<RalmefenIdCommunication> create(RalmefenIdModule module, Provider<ApiClient> apiClientProvider) {
        return new CommunicationFactory(module, apiClientProvider);
    }

    @Override
    public RalmefenIdCommunication get() {
        // checkNotNull turns a null from the module into a NullPointerException with this message,
        // instead of handing null on to the component.
        return Preconditions.checkNotNull(module.provideCommunication(apiClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
