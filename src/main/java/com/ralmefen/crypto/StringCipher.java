/*
 * Turns text into a stored form and back.
 */
package com.ralmefen.crypto;

import java.security.GeneralSecurityException;

public interface StringCipher {

    String encrypt(String plainText);

    /**
     * Throws when the stored text cannot be read back, e.g. because its key is gone.
     */
    String decrypt(String encryptedText) throws GeneralSecurityException;
}
