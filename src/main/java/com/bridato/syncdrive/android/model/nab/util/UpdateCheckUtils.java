package com.bridato.syncdrive.android.model.nab.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.minonia.util.Log;

public class UpdateCheckUtils {

    private static final String LOG_TAG = "UpdateCheckUtils";

    public static final String DEFAULT_APP_VERSION = "1.0";

    public static final String APP_UPDATE_URL = "failure.updUrl";
    
    public static final String MANDATORY_UPDATE = "mandatory_update";
    
    /** Returns TRUE if a upgrade version is detected otherwise FALSE. */
    public static boolean isAppUpgrade(final String installedVersion, final String candidateVersion) {
        boolean isUpgrade = true;
        String installedVersionCopy = installedVersion;

        // compareVersions accepts only three numeric parts, so "2.1.0-SNAPSHOT" is compared as
        // "2.1.0". installedVersion must not be null, because contains throws on null.
        if (installedVersionCopy.contains("-SNAPSHOT")) {
            installedVersionCopy = installedVersionCopy.replace("-SNAPSHOT", "");
        }

        // Only 1 (installed older than candidate) counts as an upgrade. Equal, newer, malformed or
        // null versions (0, -1, -2) all give false.
        if (compareVersions(installedVersionCopy, candidateVersion) != 1) {
            isUpgrade = false;
        }

        return isUpgrade;
    }

    /** Returns the application version number. */
    public static String getAppVersion(Context androidContext, Log log) {
        String appVersion;
        PackageInfo packageInfo;
        PackageManager packageManager;

        packageManager = androidContext.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(androidContext.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "1.0" when the package lookup fails, so callers never get a missing
            // version from this path.
            appVersion = UpdateCheckUtils.DEFAULT_APP_VERSION;
            log.logWarningMessage(LOG_TAG, "No app version found");
        }

        return appVersion;
    }

    /**
     * Gets the application build version {@link android.content.pm.PackageInfo#versionCode} number.
     *
     * @param context the {@link android.content.Context} used to gather the version.
     * @return the version code of this package, or -1 if it cannot be found.
     */
    public static int getVersionCode(Context context) {
        int versionCode;
        PackageInfo packageInfo;
        PackageManager packageManager;

        packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
        }

        return versionCode;
    }

    /**
     * Compares two string versions
     *
     * @return Integer: 1 if version1 < version2, 0 if version1 == version2, -1 if version1 > version2, -2 if error
     */
    public static int compareVersions(final String version1, final String version2) {
        if (version1 == null) {
            return -2;
        }
        if (version2 == null) {
            return -2;
        }
        if (version1.trim().equals("")) {
            return -2;
        }
        if (version2.trim().equals("")) {
            return -2;
        }
        // Identical strings return 0 before the format check, so "abc" against "abc" gives 0
        // rather than -2.
        if (version1.equals(version2)) { // Avoid processing if versions are the same
            return 0;
        }
        boolean validVersion1 = version1.matches("\\d+\\.\\d+\\.\\d+");
        boolean validVersion2 = version2.matches("\\d+\\.\\d+\\.\\d+");

        if (!validVersion1 || !validVersion2) {
            return -2;
        }

        String[] splitStr1 = version1.split("\\.");
        String[] splitStr2 = version2.split("\\.");

        int[] intVersion1 = null;
        int[] intVersion2 = null;
        // Convert string arrays to integer arrays
        try {
            // The regex admits any number of digits, so a part beyond int range, e.g.
            // "99999999999.0.0", throws here and maps to -2.
            intVersion1 = convertStringArrayToIntArray(splitStr1);
            intVersion2 = convertStringArrayToIntArray(splitStr2);
        } catch (NumberFormatException e) {
            return -2;
        }

        if (intVersion1.length != 3 || intVersion2.length != 3) { // Error if lengths are not 3
            return -2;
        }

        // Compare major versions
        if (intVersion1[0] < intVersion2[0]) {
            return 1;
        } else if (intVersion1[0] > intVersion2[0]) {
            return -1;
        } else { // Major versions are equal check minor versions
            // Parts compare as numbers, not text. "1.10.0" against "1.9.0" returns -1, and
            // "01.2.3" equals "1.2.3".
            if (intVersion1[1] < intVersion2[1]) {
                return 1;
            } else if (intVersion1[1] > intVersion2[1]) {
                return -1;
            } else { // Minor versions are equal check sub minor versions
                if (intVersion1[2] < intVersion2[2]) {
                    return 1;
                } else if (intVersion1[2] > intVersion2[2]) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Converts String array to integer array
     * 
     * @return int array, or null if the given array is null
     * @throws NumberFormatException
     */
    private static int[] convertStringArrayToIntArray(final String[] array) throws NumberFormatException {
        if (array != null) {
            int[] intArray = new int[array.length];

            for (int i = 0; i < array.length; i++) {
                intArray[i] = Integer.parseInt(array[i]);
            }

            return intArray;
        }

        return null;
    }

    /**
     * Decides whether config is to be downloaded or not
     */
    public static boolean isConfigRefreshNeeded(long lastConfigDownload, Log log) {
        // Both times are cut to whole hours since the epoch, so the gap is counted in hour
        // buckets. A download at 00:59 and a check at 00:00 two days later is a 24-bucket gap
        // after only 23h01m. A lastConfigDownload of 0 always gives true, and a future one always
        // gives false.
        long currentHour = System.currentTimeMillis() / 3600000;
        long lastDownload = lastConfigDownload / 3600000;
        log.logDebug(LOG_TAG, "isConfigRefreshNeeded called with current hour :" + currentHour + " and lastConfigDownload :"
                + lastDownload);
        if (currentHour - lastDownload >= 24) {// At least 24 hours have gone since the last download
            log.logDebug(LOG_TAG, "isConfigRefreshNeeded returning true");
            return true;
        } else {
            return false;
        }
    }

}
