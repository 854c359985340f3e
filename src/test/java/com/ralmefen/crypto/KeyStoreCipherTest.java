/*
 * Checks that KeyStoreCipher encrypts under a named key alias and that a new instance with the
 * same alias decrypts the result. It also checks that decrypting under another alias throws
 * GeneralSecurityException after calling the logout listener.
 */
package com.ralmefen.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreCipherTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedValueReadsBackWithTheSameKey() throws Exception {
        String stored = new KeyStoreCipher(context, "key alias").encrypt("{\"login\":\"admin\"}");

        // The stored text must not show the plain login.
        assertFalse(stored.contains("admin"));
        assertEquals("{\"login\":\"admin\"}", new KeyStoreCipher(context, "key alias").decrypt(stored));
    }

    @Test
    public void valueUnderALostKeyLogsOut() {
        String stored = new KeyStoreCipher(context, "old key").encrypt("secret");
        AtomicBoolean loggedOut = new AtomicBoolean();
        // The text stored under old key is given to an instance using a different alias.
        KeyStoreCipher cipher = new KeyStoreCipher(context, "new key");
        cipher.setLogoutListener(() -> loggedOut.set(true));

        try {
            cipher.decrypt(stored);
            fail("decrypted with another key");
        } catch (GeneralSecurityException expected) {
            // The listener has already run by the time the exception reaches the caller.
            assertTrue(loggedOut.get());
        }
    }
}
