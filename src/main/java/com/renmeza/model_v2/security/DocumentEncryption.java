/*
 * Moves a document's field values between the plain data set map and an AES-encrypted byte array
 * stored on the same DocumentModel. encrypt serializes the map to JSON with Gson and passes it to
 * AES.encrypt. decrypt reverses this with AES.decrypt and Gson parsing, so both directions need
 * the same key and the same Gson setup from createGson.
 */
package com.renmeza.model_v2.security;

import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.storage.persisters.DotNetFieldNamingStrategy;
import com.renmeza.model_v2.storage.persisters.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class DocumentEncryption {
    private static Gson createGson() {
        // Both directions build their Gson here, so field names map the same way when serializing
        // and when parsing. DotNetFieldNamingStrategy replaces whatever naming strategy the
        // factory builder had.
        GsonBuilder gsonBuilder = GsonFactory.getBuilder();
        gsonBuilder.setFieldNamingStrategy(new DotNetFieldNamingStrategy());
        return gsonBuilder.create();
    }
    public static DocumentModel encrypt(DocumentModel document, byte[] key) throws InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            ShortBufferException,
            IllegalBlockSizeException,
            BadPaddingException {
        Gson gson = createGson();
        String serializedValue = gson.toJson(
                document.getDataSet(),
                new TypeToken<HashMap<String, FieldValueBase2>>(){}.getType());
        byte[] rawData = AES.encrypt(key, serializedValue.getBytes());
        // The document is modified in place and returned. Its plain data set stays set alongside
        // the encrypted copy.
        document.setEncryptedDataSet(rawData);
        return document;
    }
    public static DocumentModel decrypt(DocumentModel document, byte[] key) throws InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException {
        Gson gson = createGson();
        // The key goes through AES's 16-byte normalization. The JSON text is rebuilt with the
        // platform default charset, matching the getBytes call in encrypt.
        byte[] clearData = AES.decrypt(key, document.getEncryptedDataSet());
        HashMap<String, FieldValueBase2> dataSet = gson.fromJson(
                new String(clearData),
                new TypeToken<HashMap<String, FieldValueBase2>>(){}.getType());
        // The whole data set map is replaced by the parsed one, so any entries set before are
        // dropped.
        document.setDataSet(dataSet);
        return document;
    }
}
