/*
 * Static helpers used across the SDK: a settable log tag, a package-name check, target-SDK and
 * SMS-role checks, app-label lookup, stack trace text and quiet closing. describeState joins the
 * current tag with the fixed operator string for log lines.
 */
package com.minonia.mct.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

public class MctUtils {

    /**
     * Starts empty, and setTag replaces it for every caller in the process.
     */
    public static String tag = "";

    public static String getTag() {
        return tag;
    }

    public static void setTag(String tag) {
        MctUtils.tag = tag;
    }

	/**
	 * Returns false only when a non-null context has a package name containing "r2g".
	 */
	public static boolean isNotR2g (Context c) {
		if (c == null) {
			return true;
		}
		String pname = c.getPackageName();
		return (pname == null || !pname.contains("r2g"));
	}	
    
    /**
     * The lower of the target SDK and the OS level decides; with target 22 on OS 23 and minLevel
     * 23, min is 22, so the result is false.
     */
    public static final boolean isTargetSdkAtLeast(final int minLevel, final Context context) {
        final int osLevel = android.os.Build.VERSION.SDK_INT;
        int sdkVersion = 0;
        try {
        sdkVersion = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.min(sdkVersion, osLevel) >= minLevel;
    }

    /** From Android 4.4 on only the default SMS app may write SMS and MMS. */
    public static boolean requiresDefaultSmsApp(final Context context) {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    /** The operator this build is made for; empty for the default (att) build. */
    private static final String operator = "";

    public static String getOperator() {
        return operator;
    }

    /** The SDK's log tag and operator, for log lines. */
    public static String describeState() {
        return "tag=" + getTag() + ", operator=" + getOperator();
    }

    public static String getAppLabel(Context context) {
        return (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static boolean appLabelContains(Context context, String label) {
        String appLabel = getAppLabel(context);
        // Case-sensitive substring match on the app's label.
        return appLabel.contains(label);
    }

    public static String getStackTraceString() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        String str = "";
        if (st == null)
            return "<empty stack>";
        for (StackTraceElement elem : st) {
            String entry = elem.toString();
            // Skips frames whose text contains "StackTrace", which drops the getStackTrace call
            // and this method's own frame.
            if (entry.contains("StackTrace")) continue;
            str = str + entry + "\n";
        }
        return str;
    }

    public static void closeQuietly(final Closeable closeable) {
        try {
            // Only IOException is swallowed; other exceptions from close still propagate.
            closeable.close();
        } catch (final IOException ignored) { /* nothing */ }
    }

}
