package com.minonia.mct.utils;

import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

public class Security {

    private final Log log;

    public Security(final Log log) {
        this.log = log;
    }

    /**
     * Get digest of the file at file path
     *
     * @param offset Number of bytes to skip before the partial hash; 0 or less: start of the file
     * @param size   Size of chunk for partial hash; negative: the whole file (offset is ignored)
     * @return Resulting checksum, or null on failure
     */
    public final byte[] digestFile(String filePath, final long offset, final long size) {
        final File file = new File(filePath);
        // A missing file yields null instead of an exception.
        if (!file.exists() || file.length() < 0) {
            return null;
        }

        byte[] resultDigest = null;
        MessageDigest dig;
        FileInputStream fis = null;

        try {
            dig = MessageDigest.getInstance("SHA-256");
            fis = new FileInputStream(file);
            final byte[] byteArray = new byte[1024];
            int bytesCount;
            long o = offset;
            long s = size;

            // With a negative size the offset is ignored. A size of 0 digests no bytes at all.
            if (s < 0) {
                // partial digest not requested; read the whole file:
                while ((bytesCount = fis.read(byteArray)) != -1) {
                    dig.update(byteArray, 0, bytesCount);
                }
            } else {
                if (o > 0) {
                    // skip the offset/start
                    while (o > 0 && (bytesCount = fis.read(byteArray, 0, (int) Math.min((long) byteArray.length, o))) != -1) {
                        o -= bytesCount;
                    }
                }
                // read size bytes starting at the offset.
                while (s > 0 && (bytesCount = fis.read(byteArray, 0, (int) Math.min((long) byteArray.length, s))) != -1) {
                    dig.update(byteArray, 0, bytesCount);
                    s -= bytesCount;
                }
            }
            // compute the sha256 digest
            resultDigest = dig.digest();
        } catch (FileNotFoundException e) {
            log.error("Security", e.getMessage(), e);
        } catch (IOException e) {
            log.error("Security", e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            log.error("Security", e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return resultDigest;
    }

    /**
     * Convert checksum byte array to hex string
     *
     * @param digest Byte array of checksum
     * @return The hex string of checksum
     */
    public static String toHex(final byte[] digest) {
        final int digestLength = digest.length;
        final StringBuilder hexString = new StringBuilder(digestLength);
        // convert the byte to hex string format
        for (final byte element : digest) {
            // Masking gives the unsigned value 0 to 255. A single hex digit is zero-padded, so
            // 0x0A becomes "0a" and the output is twice the digest length (64 characters for
            // SHA-256).
            final String hexSubString = Integer.toHexString(0xFF & element);
            if (hexSubString.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hexSubString);
        }
        return hexString.toString();
    }
}
