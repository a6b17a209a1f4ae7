/*
 * Protects a vehicle's pin code by replacing it with an AES-encrypted, Base64-encoded SHA-512 hash
 * of the pin, and later restores the pin code field from that stored value.
 */
package com.renmeza.model_v2.security;

import com.jalrorel.www.MoDel.Entities.Vehicle2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class VehicleEncryption {

    public static Vehicle2 encrypt(Vehicle2 vehicle) throws InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            ShortBufferException,
            IllegalBlockSizeException,
            BadPaddingException {
        // A null pin code throws NullPointerException in the hash constructor. The hash, not the
        // pin itself, is what gets encrypted.
        String pinCodeHashData = new PasswordHash512(vehicle.getPinCode()).getValue();
        String encryptedHash = AES.encrypt(pinCodeHashData);
        vehicle.setEncryptedPinCodeSerialized(encryptedHash);

        // Clearing the plain pin leaves only the encrypted hash on the returned vehicle, which is
        // the same object that was passed in.
        vehicle.setPinCode(null);
        return vehicle;
    }

    public static Vehicle2 decrypt(Vehicle2 vehicle) throws InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException {
        // The decrypted value is the hex hash, so after this call getPinCode returns the hash
        // string rather than the original pin.
        vehicle.setPinCode(AES.decrypt(vehicle.getEncryptedPinCodeSerialized()));
        return vehicle;
    }
}
