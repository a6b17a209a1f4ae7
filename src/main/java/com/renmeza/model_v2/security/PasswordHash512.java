/*
 * Hashes a password with SHA-512 over its UTF-8 bytes and keeps the digest as a lowercase
 * hexadecimal string.
 */
package com.renmeza.model_v2.security;

import com.renmeza.model_v2.common.EventManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordHash512 {
    private String mValue;
    public PasswordHash512(String password) {
        try {
            //Create MessageDigest instance for SHA-512
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            //Add password bytes to digest
            md.update(password.getBytes("UTF-8"));
            //Get the hash's bytes
            byte[] bytes = md.digest();
            //Convert it to hexadecimal format
            BigInteger bigInt = new BigInteger(1, bytes);
            // The digest is read as a positive number, so leading zero bytes and digits are
            // dropped. A digest starting with byte 0x0A gives a string starting with "a", so the
            // result can be shorter than 128 characters. On a caught exception mValue stays null.
            mValue = bigInt.toString(16);
        }
        catch (NoSuchAlgorithmException e) {
            EventManager.logException(e);
        } catch (UnsupportedEncodingException e) {
            EventManager.logException(e);
        }
    }

    public String getValue() {
        return mValue;
    }
}
