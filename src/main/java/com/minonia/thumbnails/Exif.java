/*
 * Scans a byte array as a sequence of marker segments to find an orientation value, returned as 0,
 * 90, 180 or 270, with 0 for absent, unrecognized or malformed data. readOrientation walks the
 * segments to one of type 225 with the expected header, reads its byte-order word, then steps
 * through 12-byte entries looking for tag 274. readUnsigned performs every multi-byte read, in
 * either byte order.
 */
package com.minonia.thumbnails;

import com.minonia.util.Log;

public class Exif {
    private final Log log;

    public Exif(final Log log) {
        this.log = log;
    }

    public final int readOrientation(final byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        int offset = 0;
        int length = 0;
        boolean isExif = false;
        // Each segment must start with a 255 byte, and anything else returns 0. Types 216 and 1
        // carry no length and are skipped, while 217 and 218 end the scan.
        while (offset + 3 < bytes.length) {
            final int marker = (bytes[(offset++)] & 0xFF);
            if (marker != 255) {
                return 0;
            }
            final int type = bytes[offset] & 0xFF;
            // a repeated 0xFF is padding; the next byte starts the marker again
            if (type == 255) {
                continue;
            }
            offset++;
            if (type == 216 || type == 1) {
                continue;
            }
            if (type == 217) {
                break;
            }
            if (type == 218) {
                break;
            }
            // offset points at the 2-byte length, and offset + length lands on the next marker, so
            // the length counts its own two bytes; hence the minimum of 2.
            length = readUnsigned(bytes, offset, 2, false);
            if ((length >= 2) && (offset + length <= bytes.length)) {
                if (type == 225 && length >= 8
                        && (readUnsigned(bytes, offset + 2, 4, false) == 1165519206)
                        && (readUnsigned(bytes, offset + 6, 2, false) == 0)) {
                    // Skips the 2 length bytes and the 6 header bytes, so offset points at the
                    // byte-order word and length holds what remains.
                    offset += 8;
                    length -= 8;
                    isExif = true;
                    break;
                }
                offset += length;
            } else {
                log.w("Exif", "Invalid length");
                return 0;
            }
        }
        // length must exceed 8 because the 4-byte order word and the 4-byte offset after it are
        // read next.
        if (isExif && length > 8) {
            final int tag = readUnsigned(bytes, offset, 4, false);
            boolean littleEndian;
            if (tag == 1229531648) {
                littleEndian = true;
            } else if (tag == 1296891946) {
                littleEndian = false;
            } else {
                log.w("Exif", "Invalid byte order");
                return 0;
            }
            // The stored offset is relative to the byte-order word. Adding 2 moves past the 2-byte
            // entry count, which is then read at offset - 2. For example, a stored 8 gives count
            // 10, the smallest value accepted.
            int count = readUnsigned(bytes, offset + 4, 4, littleEndian) + 2;
            if ((count >= 10) && (count <= length)) {
                offset += count;
                length -= count;

                count = readUnsigned(bytes, offset - 2, 2, littleEndian);
                while (count-- > 0) {
                    // Stops once fewer than 12 bytes remain, so the read at offset + 8 stays
                    // inside the segment.
                    if (length < 12) {
                        break;
                    }
                    if (readUnsigned(bytes, offset, 2, littleEndian) == 274) {
                        // The value sits 8 bytes into the entry, and 1 or any unlisted value gives
                        // 0.
                        switch (readUnsigned(bytes, offset + 8, 2, littleEndian)) {
                            case 1:
                                return 0;
                            case 3:
                                return 180;
                            case 6:
                                return 90;
                            case 8:
                                return 270;
                        }
                        return 0;
                    }
                    offset += 12;
                    length -= 12;
                }
            } else {
                log.w("Exif", "Invalid offset");
            }
        }
        return 0;
    }

    /**
     * Big-endian reads walk forward, while little-endian reads start at the last byte and walk
     * back. For example, bytes 0x12 0x34 give 0x1234 big-endian and 0x3412 little-endian. There is
     * no bounds check, so callers must keep offset + length within the array.
     */
    private static int readUnsigned(final byte[] bytes, int offset, int length,
                                    final boolean littleEndian) {
        int value = 0;
        int delta = 1;
        if (littleEndian) {
            offset += length - 1;
            delta = -1;
        }
        while (length-- > 0) {
            value = value << 8 | bytes[offset] & 0xFF;
            offset += delta;
        }
        return value;
    }
}
