/*
 * Static helpers for the iOS OTG transfer: a lowercase SHA-1 hex digest of a string, cursor
 * closing that tolerates null, and a file move done through a shell command.
 */
package com.minonia.mct.sdk.content.transfer.iosotg;

import android.database.Cursor;

import com.minonia.mct.sdk.otg.Shell$SH;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OTGiosUtil {
    public OTGiosUtil() {
        super();
    }

    public static String sha1Hex(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 maps each char below 256 to one byte; any other char is encoded as '?' before
        // hashing.
        byte[] bytes = text.getBytes("iso-8859-1");
        digest.update(bytes, 0, bytes.length);
        StringBuilder builder = new StringBuilder();
        bytes = digest.digest();
        int length = bytes.length;
        int index = 0;
        // Each of the 20 digest bytes yields two hex chars, so the result is always 40 chars long.
        while(index < length) {
            byte current = bytes[index];
            // high nibble first, then low nibble
            int nibble = current >>> 4 & 15;
            int pass = 0;
            int nextPass;
            do {
                if(nibble >= 0 && nibble <= 9) {
                    builder.append(((char)(nibble + 48)));
                }
                else {
                    // For nibble 10..15 this gives 'a'..'f'; for example byte 0xA3 becomes "a3",
                    // with 10-10+97 giving 'a' and 3+48 giving '3'.
                    builder.append(((char)(nibble - 10 + 97)));
                }

                nibble = current & 15;
                nextPass = pass + 1;
                // The second pass has written the low nibble, so the loop moves to the next byte.
                if(pass > 0) {
                    index += 1;
                    break;
                }

                pass = nextPass;
            }
            while(true);
        }

        return builder.toString();
    }

    public static void closeCursor(Cursor cursor) {
        closeQuietly(cursor);
    }

    /**
     * Null is ignored and any exception from close is swallowed, so callers can use this in
     * cleanup paths.
     */
    public static void closeQuietly(Cursor cursor) {
        if(cursor != null) {
            try {
                cursor.close();
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Returns the target's size in bytes after the move, or 0 if no file exists at target; the
     * shell's exit status is not checked.
     */
    public static long moveFile(String source, String target) {
        String command = "mv -f " + shellQuote(source) + " " + shellQuote(target);
        Shell$SH.run(new String[]{command, "echo DONE!", "exit"});
        File file = new File(target);
        return file.exists() ? file.length() : 0;
    }

    // Wraps a value in single quotes so the shell takes it literally.
    private static String shellQuote(String value) {
        // A null value becomes the text null; an embedded quote is closed, escaped and reopened,
        // so it's becomes 'it'\''s'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
