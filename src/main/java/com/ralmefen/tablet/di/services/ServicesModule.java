/*
 * Builds the wizard services for injection. An HcWizardService is made from the Ralmefen ID API and
 * client, and the setup wizard service combines that same client, the wizard service and the
 * shared cache from the global service locator.
 */
package com.ralmefen.tablet.di.services;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.hc_wizard.services.HcWizardServiceImpl;
import com.ralmefen.tablet.services.SetupWizardService;

import dagger.Module;
import dagger.Provides;

@Module
public class ServicesModule {

    @Provides
    public HcWizardService provideWizard(HcAccountService api, RalmefenIdClient communication){
        // Each call builds a new HcWizardServiceImpl, because no scoping annotation is present.
        return new HcWizardServiceImpl(api, communication);
    }

    @Provides
    public SetupWizardService provideTabletService(RalmefenIdClient communication, HcWizardService wizardService){
        // The shared cache is read from the ServiceLocator singleton on every call instead of
        // being injected as a parameter.
        return new SetupWizardService(ServiceLocator.getInstance().getSharedCache(), communication, wizardService);
    }
}
