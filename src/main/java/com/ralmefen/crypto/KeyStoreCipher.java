/*
 * Encrypts preference values with AES-GCM. The key lives in the Android KeyStore under the given
 * alias where that store is available (API 23 and up); elsewhere, e.g. on a host without the
 * AndroidKeyStore provider, a random AES key is kept under the alias in the app's private
 * preferences file "key_store_cipher". The stored form is Base64 of the 12-byte IV followed by the
 * cipher text.
 *
 * A value that cannot be decrypted (its key was lost or replaced, or the data is damaged) can never
 * be read again, so decrypt then tells the LogoutListener, which logs the user out, and throws.
 */
package com.ralmefen.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.ralmefen.logging.Logger;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class KeyStoreCipher implements StringCipher {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String PREFS_NAME = "key_store_cipher";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Context context;
    private final String alias;
    private SecretKey key;
    private LogoutListener logoutListener;

    public KeyStoreCipher(Context context, String alias) {
        this.context = context;
        this.alias = alias;
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    @Override
    public String encrypt(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(plainText.getBytes(UTF_8));
            byte[] stored = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, stored, iv.length, sealed.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot encrypt with key " + alias, e);
        }
    }

    @Override
    public String decrypt(String encryptedText) throws GeneralSecurityException {
        try {
            byte[] stored = Base64.decode(encryptedText, Base64.NO_WRAP);
            if (stored.length <= IV_LENGTH) {
                throw new GeneralSecurityException("stored value too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, stored, 0, IV_LENGTH));
            return new String(cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.logError("KeyStoreCipher: stored value cannot be decrypted, logging out: " + e);
            if (logoutListener != null) {
                logoutListener.onLogout();
            }
            throw e instanceof GeneralSecurityException ? (GeneralSecurityException) e
                    : new GeneralSecurityException(e);
        }
    }

    private synchronized SecretKey getKey() throws GeneralSecurityException {
        if (key == null) {
            key = loadKeyStoreKey();
            if (key == null) {
                key = loadPreferencesKey();
            }
        }
        return key;
    }

    /**
     * The key from the Android KeyStore, generated there on first use; null when that store is not
     * available.
     */
    private SecretKey loadKeyStoreKey() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (keyStore.containsAlias(alias)) {
                return (SecretKey) keyStore.getKey(alias, null);
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            generator.init(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            return generator.generateKey();
        } catch (Exception e) {
            Logger.logWarning("KeyStoreCipher: Android KeyStore not available, keeping the key in private prefs: " + e);
            return null;
        }
    }

    private SecretKey loadPreferencesKey() throws GeneralSecurityException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = prefs.getString(alias, null);
        if (saved != null) {
            return new SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), KeyProperties.KEY_ALGORITHM_AES);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
        generator.init(256);
        SecretKey generated = generator.generateKey();
        prefs.edit().putString(alias, Base64.encodeToString(generated.getEncoded(), Base64.NO_WRAP)).commit();
        return generated;
    }
}
