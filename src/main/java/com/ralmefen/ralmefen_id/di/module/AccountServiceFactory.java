/*
 * Supplies the AccountService of the Ralmefen ID module for injection;
 * get() asks the module each time.
 */
package com.ralmefen.ralmefen_id.di.module;

import com.ralmefen.oauth.prefs.AuthPreferences;
import com.ralmefen.ralmefen_id.communication.RalmefenIdCommunication;
import com.ralmefen.ralmefen_id.communication.RalmefenIdConnection;
import com.ralmefen.ralmefen_id.storage.RalmefenIdStorage;
import com.ralmefen.ralmefen_id.communication.account.AccountService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() builds its four inputs through their providers and asks the module for an
 * AccountService. Nothing is cached here, so whether instances are shared depends on the providers
 * handed in.
 */
public final class AccountServiceFactory implements Factory<AccountService> {
    private final RalmefenIdModule module;
    /**
     * The order of these four providers matches the parameter order of provideAccountService,
     * which get() relies on.
     */
    private final Provider<RalmefenIdCommunication> communicationProvider;
    private final Provider<RalmefenIdConnection> connectionProvider;
    private final Provider<RalmefenIdStorage> storageProvider;
    private final Provider<AuthPreferences> preferencesProvider;

    public AccountServiceFactory(RalmefenIdModule module, Provider<RalmefenIdCommunication> communicationProvider, Provider<RalmefenIdConnection> connectionProvider,
            Provider<RalmefenIdStorage> storageProvider, Provider<AuthPreferences> preferencesProvider) {
        this.module = module;
        this.communicationProvider = communicationProvider;
        this.connectionProvider = connectionProvider;
        this.storageProvider = storageProvider;
        this.preferencesProvider = preferencesProvider;
    }

    /**
     * Static entry point that builds the factory from the same arguments as the constructor.
     */
    public static Factory<AccountService> create(RalmefenIdModule module, Provider<RalmefenIdCommunication> communicationProvider, Provider<RalmefenIdConnection> connectionProvider,
            Provider<RalmefenIdStorage> storageProvider, Provider<AuthPreferences> preferencesProvider) {
        return new AccountServiceFactory(module, communicationProvider, connectionProvider, storageProvider, preferencesProvider);
    }

    @Override
    public AccountService get() {
        // Java evaluates the arguments left to right, so the providers are called in the order
        // communication, connection, storage, preferences. Preconditions.checkNotNull throws
        // NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(module.provideAccountService(communicationProvider.get(), connectionProvider.get(), storageProvider.get(), preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
