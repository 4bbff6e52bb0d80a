package com.minonia.storage.util;

/**
 * Text helpers usable without the Android runtime.
 */
public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
