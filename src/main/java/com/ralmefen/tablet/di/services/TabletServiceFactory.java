/*
 * Supplies SetupWizardService instances for dependency injection by pulling a client and a wizard
 * service from their providers and passing them to ServicesModule.provideTabletService. get() is
 * the entry point, and the static create() builds a factory wired to the module and the two
 * providers it later reads.
 */
package com.ralmefen.tablet.di.services;

import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.tablet.services.SetupWizardService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TabletServiceFactory implements Factory<SetupWizardService> {
    private final ServicesModule module;
    private final Provider<RalmefenIdClient> communicationProvider;
    private final Provider<HcWizardService> wizardProvider;

    public TabletServiceFactory(ServicesModule module, Provider<RalmefenIdClient> communicationProvider, Provider<HcWizardService> wizardProvider) {
        this.module = module;
        this.communicationProvider = communicationProvider;
        this.wizardProvider = wizardProvider;
    }


    public SetupWizardService provideTabletService() {
        // Both providers are resolved on every call, the client first. If the module returns null,
        // Preconditions.checkNotNull throws with the given message instead of handing null to the
        // caller.
        return Preconditions.checkNotNull(this.module.provideTabletService(this.communicationProvider.get(), this.wizardProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SetupWizardService> create(ServicesModule module, Provider<RalmefenIdClient> communicationProvider, Provider<HcWizardService> wizardProvider) {
        return new TabletServiceFactory(module, communicationProvider, wizardProvider);
    }

    /**
     * Delegates directly, so each get() returns whatever the module builds, and here that is a new
     * service each time.
     */
    @Override
    public SetupWizardService get() {
        return provideTabletService();
    }
}
