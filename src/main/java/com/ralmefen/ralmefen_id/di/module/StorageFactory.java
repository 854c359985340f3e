/*
 * Supplies the RalmefenIdStorage of the Ralmefen ID module for injection;
 * get() asks the module each time.
 */
package com.ralmefen.ralmefen_id.di.module;

import com.ralmefen.ralmefen_id.storage.RalmefenIdStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StorageFactory implements Factory<RalmefenIdStorage> {
    private final RalmefenIdModule module;

    public StorageFactory(RalmefenIdModule module) {
        this.module = module;
    }

    public static Factory<RalmefenIdStorage> create(RalmefenIdModule module) {
        return new StorageFactory(module);
    }

    @Override
    public RalmefenIdStorage get() {
        return Preconditions.checkNotNull(module.provideStorage(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
