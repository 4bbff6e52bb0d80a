package com.minonia.p2p.common;

/**
 * Logging sink of the p2p engine. Every method has a default so an implementation overrides
 * either the tagged forms or the one-argument forms; the others forward to them.
 */
public interface ILogging {
    String TAG = "P2P";

    default void debug(String tag, String message) { }

    default void info(String tag, String message) { }

    default void error(String tag, String message, Exception e) { }

    default void debug(String message) { debug(TAG, message); }

    default void info(String message) { info(TAG, message); }

    default void warn(String message) { info(message); }

    default void error(String message) { error(TAG, message, null); }

    default void errorWithException(String message, Exception e) { error(TAG, message, e); }

    default void error(String message, Exception e) { errorWithException(message, e); }

    default void logException(Exception e) { errorWithException("", e); }

    default void error(Exception e) { logException(e); }

    default void log(String message) { debug(message); }

    default void log(String message, Exception e) { errorWithException(message, e); }
}
