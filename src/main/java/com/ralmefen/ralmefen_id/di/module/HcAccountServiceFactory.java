/*
 * Supplies the HcAccountService of the Ralmefen ID module for injection;
 * get() asks the module each time.
 */
package com.ralmefen.ralmefen_id.di.module;

import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * get() obtains an AccountService and then a RalmefenIdClient, and the module combines them into a
 * new HcAccountService. The factory does not set that service's session provider; it stays null
 * until setSessionProvider is called.
 */
public final class HcAccountServiceFactory implements Factory<HcAccountService> {
    private final RalmefenIdModule module;
    private final Provider<AccountService> accountServiceProvider;
    private final Provider<RalmefenIdClient> clientProvider;

    public HcAccountServiceFactory(RalmefenIdModule module, Provider<AccountService> accountServiceProvider, Provider<RalmefenIdClient> clientProvider) {
        this.module = module;
        this.accountServiceProvider = accountServiceProvider;
        this.clientProvider = clientProvider;
    }

    public static Factory<HcAccountService> create(RalmefenIdModule module, Provider<AccountService> accountServiceProvider, Provider<RalmefenIdClient> clientProvider) {
        return new HcAccountServiceFactory(module, accountServiceProvider, clientProvider);
    }

    @Override
    public HcAccountService get() {
        // A null from provideHcAccountService throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideHcAccountService(accountServiceProvider.get(), clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
