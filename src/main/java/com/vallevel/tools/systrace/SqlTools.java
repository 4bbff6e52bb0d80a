package com.vallevel.tools.systrace;

import android.util.Log;

import com.vallevel.app.CoreConfig;

/**
 * Traces of database accesses: the message plus the caller location, on the service's log tag.
 */
public class SqlTools {

    public static void trace(String tag, String message, String callerLocation) {
        Log.v(CoreConfig.serviceName, tag + message + (callerLocation != null ? " " + callerLocation : ""));
    }

    public static void logQuery(String tag, String message, String callerLocation) {
        trace(tag, message, callerLocation);
    }

    public static void traceQuery(String tag, String message, String callerLocation) {
        trace(tag, message, callerLocation);
    }

    public static void db(String tag, String message, String callerLocation) {
        trace(tag, message, callerLocation);
    }
}
