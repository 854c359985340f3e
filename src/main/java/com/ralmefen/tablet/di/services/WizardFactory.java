/*
 * Supplies HcWizardService instances for dependency injection. get() resolves the Ralmefen ID API
 * and client providers and hands them to ServicesModule.provideWizard. The static create() wires
 * the module and both providers, and the factory keeps no other state.
 */
package com.ralmefen.tablet.di.services;

import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;
import com.ralmefen.hc_wizard.services.HcWizardService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WizardFactory implements Factory<HcWizardService> {
    private final ServicesModule module;
    private final Provider<HcAccountService> apiProvider;
    private final Provider<RalmefenIdClient> communicationProvider;

    public WizardFactory(ServicesModule module, Provider<HcAccountService> apiProvider, Provider<RalmefenIdClient> communicationProvider) {
        this.module = module;
        this.apiProvider = apiProvider;
        this.communicationProvider = communicationProvider;
    }


    public HcWizardService provideWizard() {
        // The API provider is resolved before the client on every call. If the module returns
        // null, checkNotNull throws with the given message rather than passing null on.
        return Preconditions.checkNotNull(this.module.provideWizard(this.apiProvider.get(), this.communicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<HcWizardService> create(ServicesModule module, Provider<HcAccountService> apiProvider, Provider<RalmefenIdClient> communicationProvider) {
        return new WizardFactory(module, apiProvider, communicationProvider);
    }

    @Override
    public HcWizardService get() {
        return provideWizard();
    }
}
