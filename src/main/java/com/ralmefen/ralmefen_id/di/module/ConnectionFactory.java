/*
 * Supplies the RalmefenIdConnection of the Ralmefen ID module for injection;
 * get() asks the module each time.
 */
package com.ralmefen.ralmefen_id.di.module;

import com.ralmefen.oauth.config.AuthConfig;
import com.ralmefen.ralmefen_id.communication.RalmefenIdConnection;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * get() takes an AuthConfig from its provider and passes it to provideConnection, which builds a
 * new RalmefenIdConnection on each call.
 */
public final class ConnectionFactory implements Factory<RalmefenIdConnection> {
    private final RalmefenIdModule module;
    private final Provider<AuthConfig> authConfigProvider;

    public ConnectionFactory(RalmefenIdModule module, Provider<AuthConfig> authConfigProvider) {
        this.module = module;
        this.authConfigProvider = authConfigProvider;
    }

    public static Factory<RalmefenIdConnection> create(RalmefenIdModule module, Provider<AuthConfig> authConfigProvider) {
        return new ConnectionFactory(module, authConfigProvider);
    }

    @Override
    public RalmefenIdConnection get() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideConnection(authConfigProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
