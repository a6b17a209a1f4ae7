/*
 * Hashes a password with SHA-256 over its UTF-8 bytes and records an expiration two hours after
 * construction. Callers read the raw 32-byte digest and the expiration time.
 */
package com.renmeza.model_v2.security;

import com.renmeza.model_v2.common.EventManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public class PasswordHash {
    private byte[] mValue;
    private Date mExpiration;
    /**
     * If either checked exception is caught, it is only logged and both fields stay null, so
     * getValue and getExpiration can return null. A null password throws NullPointerException,
     * which is not caught.
     */
    public PasswordHash(String password) {
        // create hash
        try {
            // Create MessageDigest instance for SHA-256
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            //Add password bytes to digest
            md.update(password.getBytes("UTF-8"));
            //Get the hash's bytes
            mValue = md.digest();

            //Calculate default expiration (current date + 2hours)
            Calendar calendar = Calendar.getInstance();
            // Two hours are added to the current time, for example a hash created at 10:15 expires
            // at 12:15.
            calendar.add(Calendar.HOUR, 2);
            mExpiration = calendar.getTime();

        } catch (NoSuchAlgorithmException e) {
            EventManager.logException(e);
        } catch (UnsupportedEncodingException e) {
            EventManager.logException(e);
        }

    }

    public byte[] getValue() {
        return mValue;
    }

    public Date getExpiration() {
        return  mExpiration;
    }
}
