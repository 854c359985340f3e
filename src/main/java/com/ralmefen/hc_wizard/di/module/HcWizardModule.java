/*
 * Dagger module of the HC wizard. The wizard's services are provided by the app's services
 * module, so this module adds no bindings of its own.
 */
package com.ralmefen.hc_wizard.di.module;

import dagger.Module;

@Module
public class HcWizardModule {
}
