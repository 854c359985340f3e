/*
 * Builds FingerprintHelper instances from a FingerprintModule and a Context source; b() delegates
 * to provideFingerprintHelper.
 */
package com.ralmefen.fingerprint.di;

import android.content.Context;

import com.ralmefen.fingerprint.FingerprintHelper;

public final class FingerprintHelperFactory implements b.a.b_2 {
	private final FingerprintModule module;
	private final javax.a.a_2<Context> contextProvider;

	public FingerprintHelperFactory(FingerprintModule module, javax.a.a_2<Context> contextProvider) {

		this.module = module;
		this.contextProvider = contextProvider;
	}

	@Override
	public Object b() {

		return provideFingerprintHelper();
	}

	public FingerprintHelper provideFingerprintHelper() {

		// Nothing is cached: each call reads a context from contextProvider.b() and makes a fresh
		// FingerprintHelper, which generates its keystore key again.
		return b.a.c_2.a(module.provideFingerprintHelper(contextProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static b.a.b_2<FingerprintHelper> create(FingerprintModule module,
	                                                javax.a.a_2<Context> contextProvider) {

		return new FingerprintHelperFactory(module, contextProvider);
	}
}
