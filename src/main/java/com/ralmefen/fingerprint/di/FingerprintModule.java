/*
 * Holds a Context and builds a new FingerprintHelper on every provideFingerprintHelper call, using
 * the context passed in rather than the stored one.
 */
package com.ralmefen.fingerprint.di;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralmefen.fingerprint.FingerprintHelper;

@SuppressLint("NewApi")
public final class FingerprintModule {

	private Context context;

	public FingerprintModule(Context context) {
		this.context = context;
	}

	public Context getContext() { return context; }

	public FingerprintHelper provideFingerprintHelper(Context context) {
		return new FingerprintHelper(context);
	}
}
