package com.vallevel.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of a byte array, computed on construction.
 */
public class MD5 {

    private final byte[] digest;

    public MD5(byte[] data) {
        digest = compute(data);
    }

    public byte[] getDigest() {
        return digest;
    }

    public static byte[] compute(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
