package com.minonia.util;

import java.util.IllegalFormatException;

/**
 * The app's logger over android.util.Log. Verbose and debug lines are written only while debug is enabled.
 */
public class LogImpl implements Log {

    private volatile boolean enabled = true;
    private volatile boolean debugEnabled = true;

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
    }

    @Override
    public boolean isDebugEnabled() {
        return enabled && debugEnabled;
    }

    @Override
    public boolean isLogEnabled() {
        return enabled;
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            return msg;
        }
    }

    @Override
    public void write(int priority, String tag, String msg, Throwable t, Object... args) {
        if (!enabled || (priority < android.util.Log.INFO && !debugEnabled)) {
            return;
        }
        String text = format(msg, args);
        if (t != null) {
            text = text + '\n' + android.util.Log.getStackTraceString(t);
        }
        android.util.Log.println(priority, tag == null ? "" : tag, text);
    }
}
