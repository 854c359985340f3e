/*
 * Supplies the ApiClient of the Ralmefen ID module for injection;
 * get() asks the module each time.
 */
package com.ralmefen.ralmefen_id.di.module;

import com.ralmefen.network.client.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiClientFactory implements Factory<ApiClient> {
    private final RalmefenIdModule module;

    public ApiClientFactory(RalmefenIdModule module) {
        this.module = module;
    }

    public static Factory<ApiClient> create(RalmefenIdModule module) {
        return new ApiClientFactory(module);
    }

    @Override
    public ApiClient get() {
        return Preconditions.checkNotNull(module.provideApiClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
