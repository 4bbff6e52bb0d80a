/*
 * Runtime-permission helpers: permission arrays grouped by content category, a process-wide lock
 * callers take and release around permission work, and a check of whether permissions are granted.
 */
package com.minonia.mct.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.locks.ReentrantLock;

public abstract class PermissionUtil {

    /** The runtime permissions each content category needs. */
    public interface PermissionConstants {
        String[] CONTACTS = {android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS};
        String[] MESSAGES = {android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS};
        String[] CALL_LOGS = {android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG};
    }

    /**
     * acquireLock and releaseLock must be paired on the same thread, because ReentrantLock.unlock
     * throws if the caller does not hold it.
     */
    private final static ReentrantLock permissionLock = new ReentrantLock();

    public static void acquireLock(){
        permissionLock.lock();
    }

    public static void releaseLock(){
        permissionLock.unlock();
    }

    public static boolean hasPermissions(final Context context, final String... permissions) {
        final boolean mncCheck = "MNC".equals(android.os.Build.VERSION.CODENAME);
        final boolean lmp1Check = android.os.Build.VERSION.SDK_INT > 22;
        // Checks only run above API 22 or on the MNC preview; older releases always report true.
        if (!mncCheck && !lmp1Check) return true;
        // An app targeting below 23 is reported as having every permission without any check.
        if (MctUtils.isTargetSdkAtLeast(23, context)) {
            for (String permission : permissions) {
                // Returns false at the first missing grant, and an empty list gives true.
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }

}
