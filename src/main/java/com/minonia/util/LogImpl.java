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
    public void setDebuggable(boolean enabled) {
        setDebugEnabled(enabled);
    }

    @Override
    public boolean isDebugEnabled() {
        return enabled && debugEnabled;
    }

    @Override
    public boolean isLogEnabled() {
        return enabled;
    }

    @Override
    public boolean isDebug() {
        return isDebugEnabled();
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

    private void write(int priority, String tag, String msg, Throwable t, Object... args) {
        if (!enabled || (priority < android.util.Log.INFO && !debugEnabled)) {
            return;
        }
        String text = format(msg, args);
        if (t != null) {
            text = text + '\n' + android.util.Log.getStackTraceString(t);
        }
        android.util.Log.println(priority, tag == null ? "" : tag, text);
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        write(android.util.Log.VERBOSE, tag, msg, null, args);
    }

    @Override
    public void verbose(String tag, String msg, Object... args) {
        v(tag, msg, args);
    }

    @Override
    public void trace(String tag, String msg, Object... args) {
        v(tag, msg, args);
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        write(android.util.Log.DEBUG, tag, msg, null, args);
    }

    @Override
    public void d(String tag, String msg, Throwable t, Object... args) {
        write(android.util.Log.DEBUG, tag, msg, t, args);
    }

    @Override
    public void debug(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    @Override
    public void debug(String tag, String msg, Throwable t, Object... args) {
        d(tag, msg, t, args);
    }

    @Override
    public void logDebug(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    @Override
    public void log(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    @Override
    public void debugThrowable(String tag, String msg, Throwable t, Object... args) {
        d(tag, msg, t, args);
    }

    @Override
    public void debugException(String tag, String msg, Throwable t, Object... args) {
        d(tag, msg, t, args);
    }

    @Override
    public void logThrowable(String tag, String msg, Throwable t, Object... args) {
        d(tag, msg, t, args);
    }

    @Override
    public void debugWithException(String tag, String msg, Throwable t, Object... args) {
        d(tag, msg, t, args);
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        write(android.util.Log.INFO, tag, msg, null, args);
    }

    @Override
    public void info(String tag, String msg, Object... args) {
        i(tag, msg, args);
    }

    @Override
    public void logInfo(String tag, String msg, Object... args) {
        i(tag, msg, args);
    }

    @Override
    public void infoWithCause(String tag, String msg, Throwable t, Object... args) {
        write(android.util.Log.INFO, tag, msg, t, args);
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        write(android.util.Log.WARN, tag, msg, null, args);
    }

    @Override
    public void w(String tag, String msg, Throwable t, Object... args) {
        write(android.util.Log.WARN, tag, msg, t, args);
    }

    @Override
    public void warn(String tag, String msg, Object... args) {
        w(tag, msg, args);
    }

    @Override
    public void warn(String tag, String msg, Throwable t, Object... args) {
        w(tag, msg, t, args);
    }

    @Override
    public void logWarningMessage(String tag, String msg, Object... args) {
        w(tag, msg, args);
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        write(android.util.Log.ERROR, tag, msg, null, args);
    }

    @Override
    public void e(String tag, String msg, Throwable t, Object... args) {
        write(android.util.Log.ERROR, tag, msg, t, args);
    }

    @Override
    public void error(String tag, String msg, Object... args) {
        e(tag, msg, args);
    }

    @Override
    public void error(String tag, String msg, Throwable t, Object... args) {
        e(tag, msg, t, args);
    }

    @Override
    public void errorWithException(String tag, String msg, Throwable t, Object... args) {
        e(tag, msg, t, args);
    }

    @Override
    public void exception(String tag, String msg, Throwable t, Object... args) {
        e(tag, msg, t, args);
    }

    @Override
    public void logErrorMessage(String tag, String msg, Object... args) {
        e(tag, msg, args);
    }

    @Override
    public void logError(String tag, String msg, Throwable t, Object... args) {
        e(tag, msg, t, args);
    }

    @Override
    public void logException(String tag, String msg, Throwable t, Object... args) {
        e(tag, msg, t, args);
    }
}
