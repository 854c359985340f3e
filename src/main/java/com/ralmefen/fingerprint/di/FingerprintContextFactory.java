/*
 * Supplies the Context stored in a FingerprintModule. get() and provideContext both return
 * module.getContext() after passing it through Preconditions.checkNotNull along with a message about null.
 */
package com.ralmefen.fingerprint.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FingerprintContextFactory implements Factory<Context> {
	private final FingerprintModule module;

	public FingerprintContextFactory(FingerprintModule module) {

		this.module = module;
	}

	@Override
	public Context get() {

		return provideContext();
	}

	public Context provideContext() {

		return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<Context> create(FingerprintModule module) {

		return new FingerprintContextFactory(module);
	}
}
