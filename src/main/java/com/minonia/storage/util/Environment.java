package com.minonia.storage.util;

import java.io.File;

/**
 * The platform's storage environment (android.os.Environment), behind a class the storage
 * detectors hold and look OEM methods up on.
 */
public class Environment {

    public static final String MEDIA_MOUNTED = android.os.Environment.MEDIA_MOUNTED;
    public static final String MEDIA_REMOVED = android.os.Environment.MEDIA_REMOVED;

    public static Class<?> getEnvironmentClass() {
        return android.os.Environment.class;
    }

    public static File getExternalStorageDirectory() {
        return android.os.Environment.getExternalStorageDirectory();
    }

    public static String getExternalStorageState() {
        return android.os.Environment.getExternalStorageState();
    }

    public static File getStorageDirectory() {
        return android.os.Environment.getDataDirectory();
    }
}
