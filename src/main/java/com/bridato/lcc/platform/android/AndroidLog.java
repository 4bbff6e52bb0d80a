package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.Log;

/**
 * The client's Log on android.util.Log.
 */
public class AndroidLog implements Log {
    public void debug(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public void info(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public void warn(String tag, String message) {
        android.util.Log.w(tag, String.valueOf(message));
    }

    public void error(String tag, String message, Throwable t) {
        android.util.Log.e(tag, String.valueOf(message), t);
    }
}
