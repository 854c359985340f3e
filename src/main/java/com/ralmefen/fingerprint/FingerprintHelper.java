/*
 * Prepares three things at construction: an AES key generator, a loaded keystore in which that
 * generator has just produced a key under the alias fingerprint_key, and a cipher on that key. The
 * cipher is wrapped in a CryptoObject, and that wrapper is what startAuthentication passes to
 * FingerprintManagerCompat.authenticate. Each step feeds the next. createKeyGenerator and createKeyStore log and return
 * null on the exceptions they catch. A null keystore then makes createCryptoObject's getKey throw
 * into its catch-all, which leaves cryptoObject null. authenticate builds an Observable from two lambdas
 * sharing one signal object, one starting authentication and one cancelling it. Callback errors
 * reach the emitter as FingerprintException; help notices are only logged; success reaches it as the result.
 */
package com.ralmefen.fingerprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.ralmefen.logging.Logger;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Fingerprint helper class. This class holds a cryptographic objects that
 * facilitates fingerprint authentication. Its public API allows access to
 * fingerprint authentication as well as checking related hardware states.
 */
@SuppressLint("NewApi")
public final class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {

	private Context context;
	private KeyGenerator keyGenerator;
	private KeyStore keyStore;
	private FingerprintManagerCompat.CryptoObject cryptoObject;

	public FingerprintHelper(Context context) {
		this.context = context;
		// Order matters: createKeyStore generates the key with this generator, and
		// createCryptoObject reads that key back from the loaded keystore.
		this.keyGenerator = createKeyGenerator();
		this.keyStore = createKeyStore(keyGenerator);
		this.cryptoObject = createCryptoObject(keyStore);
	}

	public KeyGenerator createKeyGenerator() {
		try {
			// Requesting the AndroidKeyStore provider makes generateKey store the key in the
			// device keystore under the alias given in the spec.
			return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			Logger.debug("Initialization fo key generator error, " + e.getMessage());
		}
		return null;
	}

	private KeyStore createKeyStore(KeyGenerator keyGenerator) {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

			// KeyGenParameterSpec needs API 23 (M). Below that, null is returned here, and
			// createCryptoObject then ends with a null cryptoObject.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				Logger.debug(String.format(Locale.ENGLISH, "Device sdk %s is too low to support fingerprint.", Build.VERSION.SDK_INT));
				return null;
			}

			// The keystore has to be loaded before getKey can be used; the Android keystore takes
			// null here because it has no input stream or password.
			keyStore.load(null);

			// Purpose, block mode and padding here must match the AES/CBC/PKCS7 transformation in
			// createCryptoObject, or Cipher.init rejects the key. setUserAuthenticationRequired
			// makes the key usable only after the user authenticates.
			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("fingerprint_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

			// setInvalidatedByBiometricEnrollment exists from API 24 (N). With it, enrolling a new
			// fingerprint makes this key permanently unusable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.setInvalidatedByBiometricEnrollment(true);
			}

			keyGenerator.init(builder.build());
			keyGenerator.generateKey();

			return keyStore;
		} catch (KeyStoreException | ProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException
				| CertificateException | IOException e) {
			Logger.debug("Initialization of key store error, " + e.getMessage());
		}
		return null;
	}

	private FingerprintManagerCompat.CryptoObject createCryptoObject(KeyStore keyStore) {
		try {
			// The password is null because Android keystore entries have none. A null keyStore
			// throws here and lands in the catch below, leaving cryptoObject null.
			SecretKey key = (SecretKey) keyStore.getKey("fingerprint_key", null);
			Cipher defaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
					+ KeyProperties.BLOCK_MODE_CBC + "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
			// ENCRYPT_MODE without parameters lets the cipher choose its own IV. If the key has
			// been invalidated, init throws and the catch-all returns null.
			defaultCipher.init(Cipher.ENCRYPT_MODE, key);
			FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(defaultCipher);
			return cryptoObject;
		} catch (Exception e) {
			Logger.debug("Initialization of crypto object error, " + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns information about fingerprint hardware state.
	 *
	 * @return true if fingerprint is available, false otherwise
	 */
	public boolean isFingerprintAvailable() {
		// The SDK check comes first, so on devices below API 23 the FingerprintManagerCompat calls are never
		// made; after it, both checks must return true.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& FingerprintManagerCompat.from(context).hasEnrolledFingerprints()
				&& FingerprintManagerCompat.from(context).isHardwareDetected();
	}

	/**
	 * Returns information about enrolled fingerprints.
	 *
	 * @return true if fingerprints has been enrolled, false otherwise
	 */
	public Observable<Boolean> observeEnrolledFingerprints() {
		// The value is read once, when this method runs, and is then handed to Observable.just.
		return Observable.just(FingerprintManagerCompat.from(context).hasEnrolledFingerprints());
	}

	/**
	 * Returns information about fingerprints hardware availability.
	 *
	 * @return true if fingerprints scanner is present, false otherwise
	 */
	public Observable<Boolean> observeHardwareDetected() {
		return Observable.just(FingerprintManagerCompat.from(context).isHardwareDetected());
	}

	/**
	 * Initializes new fingerprint authentication.
	 *
	 * @return fingerprint Authentication Observable
	 */
	public Observable<FingerprintManagerCompat.AuthenticationResult> authenticate() {
		// A new signal object is made on every call, so cancelling one authentication does not
		// touch another; below JELLY_BEAN a plain Object is used instead.
		return createAuthObservable(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new CancellationSignal() : new Object());
	}

	private Observable<FingerprintManagerCompat.AuthenticationResult> createAuthObservable(final Object cancellationSignal) {
		// The first lambda starts authentication with the emitter it receives. The second, passed
		// to doOnDispose, calls cancelAuthentication on the same signal object.
		return Observable.create((ObservableOnSubscribe<FingerprintManagerCompat.AuthenticationResult>) emitter -> startAuthentication(cancellationSignal, emitter)).doOnDispose(() -> cancelAuthentication(cancellationSignal));
	}

	/**
	 * Anything thrown inside is caught and handed to emitter.onError instead of propagating. That
	 * includes the ClassCastException raised when the signal is a plain Object.
	 */
	private void startAuthentication(final Object cancellationSignal, final ObservableEmitter<FingerprintManagerCompat.AuthenticationResult> emitter) {

		try {
			Logger.debug("HELPER authenticate");
			// cryptoObject is passed as it stands, even when construction left it null.
			FingerprintManagerCompat.from(context).authenticate(
					cryptoObject,
					0,
					(CancellationSignal) cancellationSignal,
					new FingerprintManagerCompat.AuthenticationCallback() {
						@Override
						public void onAuthenticationError(int errorCode, CharSequence errString) {
							Logger.debug("HELPER onAuthenticationError");
							super.onAuthenticationError(errorCode, errString);
							// Errors are wrapped with kind AUTHENTICATION_ERROR together with the
							// callback's code and text.
							emitter.onError(new FingerprintException(FingerprintException.AUTHENTICATION_ERROR, errorCode, errString));
						}

						@Override
						public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
							Logger.debug("HELPER onAuthenticationHelp");
							super.onAuthenticationHelp(helpCode, helpString);
							// Help notices are not fatal, so they are logged and authentication keeps
							// running until it succeeds or fails.
							Logger.debug("HELPER help " + helpCode + ", " + helpString);
						}

						@Override
						public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
							Logger.debug("HELPER onAuthenticationSucceeded");
							super.onAuthenticationSucceeded(result);
							// The result is passed on first and emitter.onComplete() follows; the
							// error and help paths never call it.
							emitter.onNext(result);
							emitter.onComplete();
						}
					},
					null);
		} catch (Exception e) {
			Logger.debug("HELPER exception");
			emitter.onError(e);
		}
	}

	private static void cancelAuthentication(final Object cancellationSignal) {
		// Only a real CancellationSignal is cancelled; a plain Object from older SDKs is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && cancellationSignal instanceof CancellationSignal) {
			((CancellationSignal) cancellationSignal).cancel();
		}
	}
}
