package com.minonia.p2p.utilities;

import android.os.Looper;

import com.minonia.storage.preferences.PreferencesEndPoint;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public final class Utilities {
    private static PreferencesEndPoint endPoint;
    private static final Map<String, String> values = new HashMap<String, String>();

    private Utilities() {
    }

    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the calling thread a Looper, so callbacks may create Handlers on it. */
    public static void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }

    public static synchronized void setEndPoint(PreferencesEndPoint preferencesEndPoint) {
        endPoint = preferencesEndPoint;
    }

    /** Keeps a value under key; in the preferences when an end point is set. */
    public static synchronized void store(String key, String value) {
        values.put(key, value);
        if (endPoint != null) {
            endPoint.putString(key, value);
        }
    }

    public static synchronized String getPreference(String key) {
        if (endPoint != null && endPoint.contains(key)) {
            return endPoint.getString(key);
        }
        return values.get(key);
    }
}
