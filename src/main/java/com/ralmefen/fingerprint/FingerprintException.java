/*
 * Carries a fingerprint failure or help notice as an unchecked exception that holds a kind, the
 * callback's code and a text message.
 */
package com.ralmefen.fingerprint;

import android.text.TextUtils;

/**
 * Wraps any errors that can occur during fingerprint authentication.
 */
public final class FingerprintException extends RuntimeException {

	public static final int AUTHENTICATION_ERROR = 1;
	public static final int AUTHENTICATION_HELP = 2;

	private int kind;
	private int code;
	private String message;

	public FingerprintException(int kind, int code, CharSequence message) {
		super(TextUtils.isEmpty(message) ? "" : message.toString());
		this.kind = kind;
		this.code = code;
		// Null or empty text is stored as an empty string, so getErrorMessage never returns null.
		this.message = TextUtils.isEmpty(message) ? "" : message.toString();
	}

	public int getKind() {
		return this.kind;
	}

	public int getCode() {
		return this.code;
	}

	public String getErrorMessage() {
		return this.message;
	}
}
