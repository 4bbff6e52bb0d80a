/*
 * Stand-in for Motorola's MotoEnvironment (the handset SDK's alternative-storage API, served by no
 * registry). It reports the phone's second storage volume, if it has one: the first path of the
 * SECONDARY_STORAGE variable that Android phones with an SD card set.
 */
package com.motorola.android.storage;

import android.os.Environment;

import java.io.File;

public class MotoEnvironment {

    public MotoEnvironment() {
    }

    /**
     * @return the root of a secondary storage volume, or null when the phone has only one
     */
    public static File getExternalAltStorageDirectory() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary == null || secondary.length() == 0) {
            return null;
        }
        String first = secondary.split(":")[0];
        return first.length() == 0 ? null : new File(first);
    }

    public static String getExternalAltStorageState() {
        File dir = getExternalAltStorageDirectory();
        if (dir == null || !dir.exists()) {
            return Environment.MEDIA_REMOVED;
        }
        return dir.canWrite() ? Environment.MEDIA_MOUNTED : Environment.MEDIA_MOUNTED_READ_ONLY;
    }
}
