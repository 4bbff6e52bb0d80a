package com.vallevel.tools.encryption;

import java.io.UnsupportedEncodingException;

/**
 * Ciphers short texts (credentials kept in preferences) with Blowfish CBC under a text key; the
 * result is hexadecimal. Null stays null.
 */
public class BlowFishTool {

    private static byte[] keyBytes(String key) {
        try {
            return key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return key.getBytes();
        }
    }

    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        return new BlowfishCBC(keyBytes(key)).encryptString(text);
    }

    public static String decrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        return new BlowfishCBC(keyBytes(key)).decryptString(text);
    }
}
