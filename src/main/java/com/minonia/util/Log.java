package com.minonia.util;

/**
 * The app's logger. Messages are formatted with {@link String#format} when arguments are given.
 * Several names stand for the same level, as the callers use them: each alias writes at its level.
 */
public interface Log {

    void setEnabled(boolean enabled);

    void setDebugEnabled(boolean enabled);

    default void setDebuggable(boolean enabled) { setDebugEnabled(enabled); }

    boolean isDebugEnabled();

    boolean isLogEnabled();

    /** Writes one line at the given android.util.Log priority, the throwable's stack trace after it. */
    void write(int priority, String tag, String msg, Throwable t, Object... args);

    default boolean isDebug() { return isDebugEnabled(); }

    default void v(String tag, String msg, Object... args) { write(android.util.Log.VERBOSE, tag, msg, null, args); }
    default void verbose(String tag, String msg, Object... args) { v(tag, msg, args); }
    default void trace(String tag, String msg, Object... args) { v(tag, msg, args); }

    default void d(String tag, String msg, Object... args) { write(android.util.Log.DEBUG, tag, msg, null, args); }
    default void d(String tag, String msg, Throwable t, Object... args) { write(android.util.Log.DEBUG, tag, msg, t, args); }
    default void debug(String tag, String msg, Object... args) { d(tag, msg, args); }
    default void debug(String tag, String msg, Throwable t, Object... args) { d(tag, msg, t, args); }
    default void logDebug(String tag, String msg, Object... args) { d(tag, msg, args); }
    default void log(String tag, String msg, Object... args) { d(tag, msg, args); }
    default void debugThrowable(String tag, String msg, Throwable t, Object... args) { d(tag, msg, t, args); }
    default void debugException(String tag, String msg, Throwable t, Object... args) { d(tag, msg, t, args); }
    default void logThrowable(String tag, String msg, Throwable t, Object... args) { d(tag, msg, t, args); }
    default void debugWithException(String tag, String msg, Throwable t, Object... args) { d(tag, msg, t, args); }

    default void i(String tag, String msg, Object... args) { write(android.util.Log.INFO, tag, msg, null, args); }
    default void info(String tag, String msg, Object... args) { i(tag, msg, args); }
    default void logInfo(String tag, String msg, Object... args) { i(tag, msg, args); }
    default void infoWithCause(String tag, String msg, Throwable t, Object... args) { write(android.util.Log.INFO, tag, msg, t, args); }

    default void w(String tag, String msg, Object... args) { write(android.util.Log.WARN, tag, msg, null, args); }
    default void w(String tag, String msg, Throwable t, Object... args) { write(android.util.Log.WARN, tag, msg, t, args); }
    default void warn(String tag, String msg, Object... args) { w(tag, msg, args); }
    default void warn(String tag, String msg, Throwable t, Object... args) { w(tag, msg, t, args); }
    default void logWarningMessage(String tag, String msg, Object... args) { w(tag, msg, args); }

    default void e(String tag, String msg, Object... args) { write(android.util.Log.ERROR, tag, msg, null, args); }
    default void e(String tag, String msg, Throwable t, Object... args) { write(android.util.Log.ERROR, tag, msg, t, args); }
    default void error(String tag, String msg, Object... args) { e(tag, msg, args); }
    default void error(String tag, String msg, Throwable t, Object... args) { e(tag, msg, t, args); }
    default void errorWithException(String tag, String msg, Throwable t, Object... args) { e(tag, msg, t, args); }
    default void exception(String tag, String msg, Throwable t, Object... args) { e(tag, msg, t, args); }
    default void logErrorMessage(String tag, String msg, Object... args) { e(tag, msg, args); }
    default void logError(String tag, String msg, Throwable t, Object... args) { e(tag, msg, t, args); }
    default void logException(String tag, String msg, Throwable t, Object... args) { e(tag, msg, t, args); }
}
