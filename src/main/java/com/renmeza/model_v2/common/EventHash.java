/*
 * Computes a SHA-256 fingerprint of an event's descriptive fields and stores it as Base64 on the
 * event, so identical events can be matched whenever they happened. Strings are fed as UTF-8 bytes
 * and integers as four bytes, in a fixed field order, and the event time is not part of the hash.
 */
package com.renmeza.model_v2.common;

import android.util.Base64;
import android.util.Log;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.entities.EventDetail;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EventHash {

    private final MessageDigest mMessageDigest;

    public EventHash() throws NoSuchAlgorithmException {
        mMessageDigest = MessageDigest.getInstance("SHA-256");
    }

    /**
     * A null field adds no bytes at all, so it hashes the same as a field that is left out.
     */
    private void update(String value) {
        if (value == null) {
            return;
        }
        try {
            byte[] bytes = value.getBytes("UTF-8");
            mMessageDigest.update(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(EventHash.class.getName(), "Can't update message digest", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * ByteBuffer writes big-endian, so 1 becomes 00 00 00 01; flip sets the limit back to those
     * four bytes before the digest reads them.
     */
    private void update(int value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4).putInt(value);
        byteBuffer.flip();
        mMessageDigest.update(byteBuffer);
    }

    public String calculateHash(EventDetail e) {
        update(e.getAdditionalInfo());
        update(e.getAppVersion());
        update(e.getDeviceUniqueId());
        update(e.getExceptionType());
        update(e.getFileName());
        update(e.getLineNr());
        update(e.getMessage());
        update(e.getSessionId());
        update(e.getStackTrace());
        update(e.getUserName());
        EventLevel eventLevel = e.getEventLevel();
        if (eventLevel != null) {
            update(eventLevel.ordinal());
        }
        // digest also resets the MessageDigest, so one EventHash can hash several events in turn.
        // The 32 digest bytes become 44 Base64 characters, and flag 0 is Base64.DEFAULT.
        byte[] digest = mMessageDigest.digest();
        return Base64.encodeToString(digest, 0);
    }

    public void updateHash(EventDetail e) {
        e.setHash(EventHash.this.calculateHash(e));
    }
}
