/*
 * Supplies the Context stored in a FingerprintModule. b() and provideContext both return
 * module.getContext() after passing it through b.a.c_2.a along with a message about null.
 */
package com.ralmefen.fingerprint.di;

import android.content.Context;

public final class FingerprintContextFactory implements b.a.b_2 {
	private final FingerprintModule module;

	public FingerprintContextFactory(FingerprintModule module) {

		this.module = module;
	}

	@Override
	public Object b() {

		return provideContext();
	}

	public Context provideContext() {

		return b.a.c_2.a(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static b.a.b_2<Context> create(FingerprintModule module) {

		return new FingerprintContextFactory(module);
	}
}
