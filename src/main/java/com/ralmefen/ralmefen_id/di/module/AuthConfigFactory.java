/*
 * Supplies the AuthConfig of the Ralmefen ID module for injection;
 * get() asks the module each time.
 */
package com.ralmefen.ralmefen_id.di.module;

import com.ralmefen.oauth.config.AuthConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AuthConfigFactory implements Factory<AuthConfig> {
    private final RalmefenIdModule module;

    public AuthConfigFactory(RalmefenIdModule module) {
        this.module = module;
    }

    public static Factory<AuthConfig> create(RalmefenIdModule module) {
        return new AuthConfigFactory(module);
    }

    @Override
    public AuthConfig get() {
        return Preconditions.checkNotNull(module.provideAuthConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
