/*
 * Checks that the one-argument AES.encrypt turns a PIN hash into different text, and that the
 * one-argument AES.decrypt turns that text back into the same string.
 */
package com.renmeza.model_v2.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESTest {

    @Test
    public void encryptedPinHashDecryptsBackWithTheDefaultKey() throws Exception {
        String stored = AES.encrypt("secret-pin-hash");
        assertNotEquals("secret-pin-hash", stored);
        assertEquals("secret-pin-hash", AES.decrypt(stored));
    }
}
