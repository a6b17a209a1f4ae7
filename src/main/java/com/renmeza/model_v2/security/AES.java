/*
 * Encrypts and decrypts byte arrays with AES in CBC mode, prefixing each ciphertext with a random
 * 16-byte IV that decrypt reads back. The String encrypt and decrypt use the fixed DEFAULT_RAW_KEY
 * and Base64 text, while encryptBytes and decryptBytes take a string key. Every path normalizes
 * its key to 16 bytes through getRawKey before building the SecretKeySpec. Data must therefore be
 * decrypted with the same key bytes it was encrypted with.
 */
package com.renmeza.model_v2.security;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    private static final String KEY_ALG = "AES";
    private static final String CIPHER = "AES/CBC/PKCS7Padding";
    private static final int IV_LENGTH = 16;
    private static final int KEY_LENGTH = 16;

    /**
     * Fixed key used by the String encrypt and decrypt methods. It is already KEY_LENGTH bytes
     * long, so getRawKey returns it unchanged.
     */
    private static final byte[] DEFAULT_RAW_KEY = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public static byte[] encryptBytes(String key, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, ShortBufferException,
            IllegalBlockSizeException, BadPaddingException {
        // The string is turned into bytes with the platform default charset, and getRawKey then
        // cuts or zero-pads those bytes to 16. Two keys sharing their first 16 bytes therefore act
        // as the same key.
        byte[] rawKey = getRawKey(key.getBytes());
        return encrypt(rawKey, data);
    }

    public static String encrypt(String data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, ShortBufferException,
            IllegalBlockSizeException, BadPaddingException {
        // Base64.DEFAULT output can contain line breaks, and decrypt's fromBase64 accepts that
        // same form.
        return toBase64(encrypt(DEFAULT_RAW_KEY, data.getBytes()));
    }

    public static String decrypt(String data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        return new String(decrypt(DEFAULT_RAW_KEY, fromBase64(data)));
    }

    public static byte[] decryptBytes(String key, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] rawKey = getRawKey(key.getBytes());
        return decrypt(rawKey, data);
    }

    /**
     * Returns the encrypted data.
     * The first IV_LENGTH bytes are the random IV bytes.
     */
    public static byte[] encrypt(byte[] raw, byte[] cleartext)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, ShortBufferException,
            IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(getRawKey(raw), KEY_ALG);
        Cipher cipher = Cipher.getInstance(CIPHER);

        // Create IV
        byte[] IV = new byte[IV_LENGTH];
        // A new random IV on each call means encrypting the same cleartext twice gives different
        // output.
        new SecureRandom().nextBytes(IV);
        IvParameterSpec ivParamsSpec = new IvParameterSpec(IV);

        //initialize the cipher
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParamsSpec);
        // PKCS7 padding rounds up to the next 16-byte block and always adds at least one byte. For
        // example, 20 bytes of cleartext give 32 bytes here, and 16 bytes also give 32.
        byte[] encryptedData = cipher.doFinal(cleartext);

        //add the initial random IV vector
        byte[] finalEncryptedData = new byte[encryptedData.length + IV_LENGTH];
        System.arraycopy(IV, 0, finalEncryptedData, 0, IV_LENGTH);
        System.arraycopy(encryptedData, 0, finalEncryptedData, IV_LENGTH, encryptedData.length);

        // return encrypted data
        return finalEncryptedData;
    }

    /**
     * Returns data decrypted from data.
     */
    public static byte[] decrypt(byte[] raw, byte[] encrypted)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(getRawKey(raw), KEY_ALG);
        Cipher cipher = Cipher.getInstance(CIPHER);

        // Get IV to use
        byte[] IV = new byte[IV_LENGTH];
        // Input shorter than IV_LENGTH makes this length negative, so NegativeArraySizeException
        // is thrown before any decryption.
        byte[] encryptedClear = new byte[encrypted.length - IV_LENGTH];

        System.arraycopy(encrypted, 0, IV, 0, IV_LENGTH);
        System.arraycopy(encrypted, IV_LENGTH, encryptedClear, 0, encryptedClear.length);

        IvParameterSpec ivParamsSpec = new IvParameterSpec(IV);

        // Decrypt data
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParamsSpec);
        // A wrong key or altered ciphertext usually fails padding removal here and throws
        // BadPaddingException.
        byte[] cleartext = cipher.doFinal(encryptedClear);

        return cleartext;
    }

    /**
     * Returns an encryption key with valid key length
     */
    private static byte[] getRawKey(byte[] raw) {
        // For example, a 10-byte key is copied into a 16-byte array whose last 6 bytes stay zero,
        // and a 20-byte key keeps only its first 16 bytes. A key of exactly 16 bytes is returned
        // as the same array.
        if (raw.length == KEY_LENGTH) {
            return raw;
        }
        byte[] rawKey = new byte[KEY_LENGTH];
        System.arraycopy(raw, 0, rawKey, 0, Math.min(raw.length, KEY_LENGTH));
        return rawKey;
    }

    private static byte[] fromBase64(String data){
        return Base64.decode(data, Base64.DEFAULT);
    }

    private static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
