package com.beldedor.channel.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Wire encoding of event values agreed with the analytics back end: the UTF-8 bytes XORed with a
 * repeating key, then Base64 without line breaks. deencryptByte reverses encryptStr.
 */
public class Php2EncryptOperate {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "beldedor-channel".getBytes(UTF8);

    private static byte[] xor(byte[] data) {
        // Applying XOR twice with the same key restores the input, so one function serves both
        // directions.
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats over the data. It is 16 bytes, so for example byte 17 uses KEY[1].
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    /** Encoded text, or null for a null value. */
    public static String encryptStr(String value) {
        if (value == null) {
            return null;
        }
        // NO_WRAP keeps the result on one line, because a line break would end a
        // newline-terminated wire record early.
        return Base64.encodeToString(xor(value.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /** The plain text of an encoded value; null when it is null or not Base64. */
    public static String deencryptByte(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Bytes that decode but are not valid UTF-8 come back with replacement characters, not
            // null.
            return new String(xor(Base64.decode(value, Base64.NO_WRAP)), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
