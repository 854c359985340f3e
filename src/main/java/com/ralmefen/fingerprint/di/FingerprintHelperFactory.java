/*
 * Builds FingerprintHelper instances from a FingerprintModule and a Context source; get() delegates
 * to provideFingerprintHelper.
 */
package com.ralmefen.fingerprint.di;

import android.content.Context;

import com.ralmefen.fingerprint.FingerprintHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FingerprintHelperFactory implements Factory<FingerprintHelper> {
	private final FingerprintModule module;
	private final Provider<Context> contextProvider;

	public FingerprintHelperFactory(FingerprintModule module, Provider<Context> contextProvider) {

		this.module = module;
		this.contextProvider = contextProvider;
	}

	@Override
	public FingerprintHelper get() {

		return provideFingerprintHelper();
	}

	public FingerprintHelper provideFingerprintHelper() {

		// Nothing is cached: each call reads a context from contextProvider.get() and makes a fresh
		// FingerprintHelper, which generates its keystore key again.
		return Preconditions.checkNotNull(module.provideFingerprintHelper(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<FingerprintHelper> create(FingerprintModule module,
	                                                Provider<Context> contextProvider) {

		return new FingerprintHelperFactory(module, contextProvider);
	}
}
