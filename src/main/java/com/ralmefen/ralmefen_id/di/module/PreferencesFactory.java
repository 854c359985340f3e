/*
 * Supplies the AuthPreferences of the Ralmefen ID module for injection;
 * get() asks the module each time.
 */
package com.ralmefen.ralmefen_id.di.module;

import com.ralmefen.oauth.prefs.AuthPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreferencesFactory implements Factory<AuthPreferences> {
    private final RalmefenIdModule module;

    public PreferencesFactory(RalmefenIdModule module) {
        this.module = module;
    }

    public static Factory<AuthPreferences> create(RalmefenIdModule module) {
        return new PreferencesFactory(module);
    }

    @Override
    public AuthPreferences get() {
        return Preconditions.checkNotNull(module.providePreferences(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
