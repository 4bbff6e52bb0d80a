package com.vallevel.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SyncML helpers: basic-format dates ("yyyyMMdd'T'HHmmss'Z'"), anchors, item hashes and the
 * syncml:auth-md5 credentials.
 */
public class BUtils {

    private static SimpleDateFormat format(String pattern, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        return f;
    }

    /** The UTC date and time, "yyyyMMdd'T'HHmmss'Z'". */
    public static String formatDate(Date date) {
        return format("yyyyMMdd'T'HHmmss'Z'", true).format(date);
    }

    public static String formatDate(long date) {
        return formatDate(new Date(date));
    }

    /**
     * utc: UTC with a trailing Z, else local time; extended: with '-' and ':' separators;
     * dateOnly: the day alone.
     */
    public static String formatDate(long date, boolean utc, boolean extended, boolean dateOnly) {
        String pattern = extended ? "yyyy-MM-dd" : "yyyyMMdd";
        if (!dateOnly) {
            pattern += extended ? "'T'HH:mm:ss" : "'T'HHmmss";
            if (utc) {
                pattern += "'Z'";
            }
        }
        return format(pattern, utc).format(new Date(date));
    }

    public static String formatTime(long date, boolean utc, boolean extended, boolean dateOnly) {
        return formatDate(date, utc, extended, dateOnly);
    }

    /** Reads a basic or extended date, with or without time; a trailing Z means UTC. */
    public static Date parseDate(String value) {
        return parseDate(value, false, false);
    }

    /**
     * forceUtc reads a value without Z as UTC; dateOnly keeps the day alone.
     */
    public static Date parseDate(String value, boolean forceUtc, boolean dateOnly) {
        String v = value.trim().replace("-", "").replace(":", "");
        boolean utc = forceUtc || v.endsWith("Z");
        if (v.endsWith("Z")) {
            v = v.substring(0, v.length() - 1);
        }
        int dot = v.indexOf('.');
        if (dot > 0) {
            v = v.substring(0, dot);
        }
        if (dateOnly && v.length() > 8) {
            v = v.substring(0, 8);
        }
        try {
            if (v.length() == 8) {
                return format("yyyyMMdd", utc).parse(v);
            }
            return format("yyyyMMdd'T'HHmmss", utc).parse(v);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + value, e);
        }
    }

    public static Date toDate(String value) {
        return parseDate(value);
    }

    /** An anchor is the UTC date of the time. */
    public static String formatAnchor(long time) {
        return formatDate(time);
    }

    public static int hash(int hash, int value) {
        return 31 * hash + value;
    }

    public static int hash(int hash, Object value) {
        return hash(hash, value == null ? 0 : value.hashCode());
    }

    public static int combineHash(int a, int b) {
        return hash(hash(17, a), b);
    }

    public static int combineHashCode(int a, int b) {
        return combineHash(a, b);
    }

    public static int computeHashcode(int version, int starred) {
        return combineHash(version, starred);
    }

    /** Splits on the separator; with trim, each part is trimmed and empty parts are dropped. */
    public static String[] split(String value, char separator, boolean trim) {
        List<String> parts = new ArrayList<String>();
        if (value != null) {
            int start = 0;
            while (start <= value.length()) {
                int end = value.indexOf(separator, start);
                if (end < 0) {
                    end = value.length();
                }
                String part = value.substring(start, end);
                if (trim) {
                    part = part.trim();
                }
                if (!trim || part.length() > 0) {
                    parts.add(part);
                }
                start = end + 1;
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /** The bytes as hex digits, two a byte. */
    public static StringBuffer toStringBuffer(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        for (byte d : data) {
            b.append(String.format("%02X", d & 0xff));
        }
        return b;
    }

    /** Reads hex digits back to text (UTF-8); a text that is not hex is returned as it is. */
    public static String decodeString(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            return hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        try {
            return new String(out, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(out);
        }
    }

    /** syncml:auth-md5: b64(md5(b64(md5(login:password)):nonce)). */
    public static String buildMd5Credentials(String login, String password, String nonce) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] first = Base64.encode(md.digest((login + ":" + password).getBytes("UTF-8")));
            md.reset();
            md.update(first);
            md.update(":".getBytes("UTF-8"));
            md.update(nonce.getBytes("UTF-8"));
            return new String(Base64.encode(md.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
