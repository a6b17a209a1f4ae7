// Small replacement of the kobjects library class org.kobjects.base64.Base64, written for this
// app: base64 text of bytes and back, handed on to java.util.Base64 (decoding skips line breaks).
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
