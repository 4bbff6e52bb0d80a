package com.bridato.lcc.platform;

/**
 * What the client needs from the device: files and message digests.
 */
public interface Platform {
    FileStreamFactory getFileStreamFactory();

    MessageDigest getMessageDigest(String algorithm);
}
