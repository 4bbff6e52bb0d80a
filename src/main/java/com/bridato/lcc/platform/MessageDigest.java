package com.bridato.lcc.platform;

import java.security.NoSuchAlgorithmException;

/**
 * A message digest (SHA-256 for checksums) that can be cloned to read a partial result.
 */
public class MessageDigest implements Cloneable {
    private java.security.MessageDigest digest;

    public MessageDigest(String algorithm) {
        try {
            digest = java.security.MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(algorithm, e);
        }
    }

    public void update(byte[] bytes, int offset, int length) {
        digest.update(bytes, offset, length);
    }

    public byte[] digest() {
        return digest.digest();
    }

    public void reset() {
        digest.reset();
    }

    public Object clone() throws CloneNotSupportedException {
        MessageDigest copy = (MessageDigest) super.clone();
        copy.digest = (java.security.MessageDigest) digest.clone();
        return copy;
    }
}
