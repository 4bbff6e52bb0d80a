/*
 * Decides whether a trial has lapsed. It takes the timestamp of classes.dex inside the installed
 * APK as the build date, adds the given number of days and compares the result with the current
 * time. Any failure reading the APK leaves no expiry date, and isExpired then reports not expired.
 */
package com.minonia.mct.sdk.trial;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TrialPeriod {
    /** TAG */
    public static String TAG = "TrialPeriod";
    /** debug */
    final boolean debug;
    /** context */
    final Context context;

    /**
     * @param context the context
     * @param debug true for debug
     */
    public TrialPeriod(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }

    /**
     * @param days the days
     * @return true if trial expired
     */
    public final boolean isExpired(int days) {
        // Zero or negative days disables the check and returns false.
        if (days > 0) {
            Date expiryDate = getExpiryDate(days);
            if (expiryDate != null) {
                if (debug) {
                    new StringBuilder("expires @").append(expiryDate.toString());
                }
                // after() is strict, so the exact expiry instant still counts as not expired.
                return Calendar.getInstance().getTime().after(expiryDate);
            }
        }
        return false;
    }

    // build date taken from the timestamp of classes.dex in the installed APK
    private Date getExpiryDate(int days) {
        Date buildDate = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            // sourceDir is the path of the installed APK, opened here as a zip archive.
            ZipFile zf = new ZipFile(appInfo.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            Calendar cal = Calendar.getInstance();
            // ZipEntry.getTime gives the entry's modification time in milliseconds. A missing
            // entry makes ze null, and the resulting NullPointerException is caught below.
            cal.setTime(new Date(ze.getTime()));
            // Adding days rolls over month and year boundaries: a stamp 20 days into a 30-day
            // month plus 14 days lands 4 days into the next month.
            cal.add(Calendar.DAY_OF_MONTH, days);
            buildDate = cal.getTime();
            zf.close();
        } catch (Exception e) {
            if (debug) {
                Log.e(TAG, "getBuildDate()", e);
            }
        }
        return buildDate;
    }
}
