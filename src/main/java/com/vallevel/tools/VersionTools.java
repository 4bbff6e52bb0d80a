/*
 * Reads this app's own package version from PackageManager and joins it with the SDK version
 * number into a "name/sdk" string. Each getter does its own lookup and returns a fallback when the
 * package is not found: an empty string for the text code, 0 for the int code and "0.0.0" for the
 * name.
 */
package com.vallevel.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.vallevel.api.sync.launcher.impl.SDKVersionTools;
import com.vallevel.app.CoreConfig;

public class VersionTools {
    /**
     * Always false because of the "&& false", whatever CoreConfig.DEBUG is set to.
     */
    private static boolean debugEnabled = CoreConfig.DEBUG && false;

    public static String getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = Integer.toString(info.versionCode);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(CoreConfig.serviceName, "VersionTools - getVersionCode() exception", nnfe);
        }
        return version;
    }

    public static int getVersionCodeInt(Context context) {
        PackageManager manager = context.getPackageManager();
        int version = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(CoreConfig.serviceName, "VersionTools - getVersionCodeInt() exception", nnfe);
        }
        return version;
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = "0.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(CoreConfig.serviceName, "VersionTools - getVersionName() exception", nnfe);
        }
        return version;
    }

    public static String getVersion(Context context) {
        // For a version name of 2.1.0 and an SDK number that prints as 7, this gives "2.1.0/7". A
        // failed name lookup gives "0.0.0/7".
        String version = getVersionName(context) + "/" + SDKVersionTools.getSDKVersionNumber();
        Log.i(CoreConfig.serviceName, "VersionTools - getVersion: " + version);
        return version;
    }

    public static int getSdkVersion() {
        // This is the device API level, not the number from SDKVersionTools.
        return Build.VERSION.SDK_INT;
    }
}
