package com.vallevel.tools;

/**
 * Standard Base64 (RFC 2045 alphabet, with padding) on byte arrays.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    /** Decodes, skipping line breaks and blanks; returns null on malformed input. */
    public static byte[] decode(byte[] data) {
        try {
            return java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] decode(String data) {
        return data == null ? null : decode(data.getBytes());
    }
}
