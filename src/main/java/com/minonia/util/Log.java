package com.minonia.util;

/**
 * The app's logger. Messages are formatted with {@link String#format} when arguments are given.
 * Several names stand for the same level, as the callers use them.
 */
public interface Log {

    void setEnabled(boolean enabled);

    void setDebugEnabled(boolean enabled);

    void setDebuggable(boolean enabled);

    boolean isDebugEnabled();

    boolean isLogEnabled();

    boolean isDebug();

    void v(String tag, String msg, Object... args);

    void verbose(String tag, String msg, Object... args);

    void trace(String tag, String msg, Object... args);

    void d(String tag, String msg, Object... args);

    void d(String tag, String msg, Throwable t, Object... args);

    void debug(String tag, String msg, Object... args);

    void debug(String tag, String msg, Throwable t, Object... args);

    void logDebug(String tag, String msg, Object... args);

    void log(String tag, String msg, Object... args);

    void debugThrowable(String tag, String msg, Throwable t, Object... args);

    void debugException(String tag, String msg, Throwable t, Object... args);

    void logThrowable(String tag, String msg, Throwable t, Object... args);

    void debugWithException(String tag, String msg, Throwable t, Object... args);

    void i(String tag, String msg, Object... args);

    void info(String tag, String msg, Object... args);

    void logInfo(String tag, String msg, Object... args);

    void infoWithCause(String tag, String msg, Throwable t, Object... args);

    void w(String tag, String msg, Object... args);

    void w(String tag, String msg, Throwable t, Object... args);

    void warn(String tag, String msg, Object... args);

    void warn(String tag, String msg, Throwable t, Object... args);

    void logWarningMessage(String tag, String msg, Object... args);

    void e(String tag, String msg, Object... args);

    void e(String tag, String msg, Throwable t, Object... args);

    void error(String tag, String msg, Object... args);

    void error(String tag, String msg, Throwable t, Object... args);

    void errorWithException(String tag, String msg, Throwable t, Object... args);

    void exception(String tag, String msg, Throwable t, Object... args);

    void logErrorMessage(String tag, String msg, Object... args);

    void logError(String tag, String msg, Throwable t, Object... args);

    void logException(String tag, String msg, Throwable t, Object... args);
}
