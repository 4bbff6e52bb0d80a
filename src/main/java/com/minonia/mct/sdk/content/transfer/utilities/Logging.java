/*
 * Sends logging for the transfer code through one static Log field that every caller shares. Each
 * level maps onto one Log method: info goes to i, error to d, debug to v and exceptions to e. The
 * short debug, info and error names forward to those methods unchanged.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.util.Log;

/**
 * Static facade over the configured Log; calls are ignored until a Log has been set.
 */

public class Logging {

    public static Log log;

    public static void setLog(Log log) {
        Logging.log = log;
    }

    public static void logInfo(String tag, String message) {
        if (log != null) {
            log.i(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (log != null) {
            log.d(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (log != null) {
            log.v(tag, message);
        }
    }

    public static void logException(String tag, Throwable throwable) {
        // Passes an empty message so both overloads end in the same Log.e call.
        logException(tag, "", throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        if (log != null) {
            log.e(tag, message, throwable, new Object[0]);
        }
    }

    // The names ServiceWrapper logs by.
    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        logException(tag, message, throwable);
    }
}
