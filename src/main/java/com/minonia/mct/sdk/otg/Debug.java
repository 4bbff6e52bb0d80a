/*
 * Holds process-wide static logging switches, an on/off flag and a bit mask of log types, and
 * routes logGeneral, logDetail and logOutput through one private log method that returns early
 * unless logging is on and every bit of the type is in the mask. It also tells whether the caller
 * runs on the main looper.
 */
package com.minonia.mct.sdk.otg;

import android.os.Looper;

public class Debug {

    private static boolean enabled = false;
    private static boolean initialized = true;

    public static final int LOG_GENERAL = 0x0001;
    public static final int LOG_CONTENT = 0x0002;
    public static final int LOG_DATA    = 0x0004;

    /**
     * Starts with all sixteen low bits set, so each of the three types begins enabled.
     */
    private static int levelMask = 0xFFFF;

    public static void setEnabled(boolean enabled) {
        Debug.enabled = enabled;
    }

    private static OnLogListener logListener = null;

    public static interface OnLogListener {
        void log(String text);
    }

    private static void log(int level, String tag, String text) {
        if (!enabled || (levelMask & level) != level || logListener != null) {
            return;
        }
        // the formatted line is built but not written anywhere
        text = "[libsuperuser][" + tag + "]" + (text.startsWith("[") || text.startsWith(" ") ? "" : " ") + text;
    }

    /** Turns logging of the given type bits on or off. */
    public static void setLogTypeEnabled(int type, boolean enable) {
        // Example: disabling LOG_CONTENT from 0xFFFF gives 0xFFFF & ~0x0002 = 0xFFFD, and log then
        // rejects that type since 0xFFFD & 0x0002 is 0.
        levelMask = enable ? (levelMask | type) : (levelMask & ~type);
    }

    public static void logGeneral(String text) {
        log(LOG_GENERAL, "G", text);
    }

    public static void logDetail(String text) {
        log(LOG_CONTENT, "C", text);
    }

    public static void logOutput(String text) {
        log(LOG_DATA, "O", text);
    }


    public static boolean isMainThread() {
        // Threads without a looper get null from myLooper and so count as not main.
        return (Looper.myLooper()!=null && Looper.myLooper()==Looper.getMainLooper());
    }

    public static boolean isEnabled() {
        return enabled && initialized;
    }

}
