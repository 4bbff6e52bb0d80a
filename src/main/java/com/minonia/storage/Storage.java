package com.minonia.storage;

import android.os.Environment;

import com.minonia.util.Log;

import java.io.File;

/**
 * The handset's storages as the app sees them: internal (primary, the phone's built-in shared
 * storage, holding the app's vault folder) and external (secondary, a removable SD card). Each call
 * detects them again, as cards come and go. A missing storage reads as "removed".
 */
public class Storage {

    private final Log log;
    private final HandsetStorageHandler handler;

    public Storage(Log log, HandsetStorageHandler handler) {
        this.log = log;
        this.handler = handler;
    }

    private HandsetStorageDetails details(String tag, HandsetStorageDetectionReason reason) {
        return handler.detectStorage(tag, reason);
    }

    private static String path(File file) {
        return file == null ? null : file.getAbsolutePath();
    }

    private static String state(boolean present, String state) {
        return present && state != null ? state : Environment.MEDIA_REMOVED;
    }

    public File getInternalStorageRoot(String tag, HandsetStorageDetectionReason reason) {
        HandsetStorageDetails details = details(tag, reason);
        return details.hasPhoneStorage() ? details.getPhoneStorageDirectory() : null;
    }

    public String getInternalStorageState(String tag, HandsetStorageDetectionReason reason) {
        HandsetStorageDetails details = details(tag, reason);
        return state(details.hasPhoneStorage(), details.getPhoneStorageState());
    }

    public File getExternalStorageRoot(String tag, HandsetStorageDetectionReason reason) {
        HandsetStorageDetails details = details(tag, reason);
        return details.hasExternalStorage() ? details.getExternalStorageDirectory() : null;
    }

    public String getExternalStorageState(String tag, HandsetStorageDetectionReason reason) {
        HandsetStorageDetails details = details(tag, reason);
        return state(details.hasExternalStorage(), details.getExternalStorageState());
    }

    public boolean hasExternalSdCard(String tag, HandsetStorageDetectionReason reason) {
        return getExternalStorageRoot(tag, reason) != null;
    }

    public boolean hasSecondaryStorage(String tag, HandsetStorageDetectionReason reason) {
        return hasExternalSdCard(tag, reason);
    }

    public File getSdCardDirectory(String tag, HandsetStorageDetectionReason reason) {
        return getExternalStorageRoot(tag, reason);
    }

    public String getSdCardState(String tag, HandsetStorageDetectionReason reason) {
        return getExternalStorageState(tag, reason);
    }

    /**
     * The storage the platform calls external: the phone's shared storage.
     */
    public File getExternalStorageDirectory(String tag, HandsetStorageDetectionReason reason) {
        return getInternalStorageRoot(tag, reason);
    }

    public String getPrimaryStorageRoot(String tag, HandsetStorageDetectionReason reason) {
        return path(getInternalStorageRoot(tag, reason));
    }

    public String getPrimaryStoragePath(String tag, HandsetStorageDetectionReason reason) {
        return getPrimaryStorageRoot(tag, reason);
    }

    public String getPrimaryStorageState(String tag, HandsetStorageDetectionReason reason) {
        return getInternalStorageState(tag, reason);
    }

    public File getPrimaryDataDirectory(String tag, HandsetStorageDetectionReason reason) {
        return getPhoneVaultDir(tag, reason);
    }

    public String getSecondaryStorageRoot(String tag, HandsetStorageDetectionReason reason) {
        return path(getExternalStorageRoot(tag, reason));
    }

    public String getSecondaryStorageState(String tag, HandsetStorageDetectionReason reason) {
        return getExternalStorageState(tag, reason);
    }

    /**
     * The app's folder on the SD card: the vault's path below the internal root, on the SD root.
     */
    public File getSecondaryDataDirectory(String tag, HandsetStorageDetectionReason reason) {
        String internal = getPrimaryStorageRoot(tag, reason);
        String vault = getPhoneVaultPath(tag, reason);
        File sd = getExternalStorageRoot(tag, reason);
        if (internal == null || vault == null || sd == null || !vault.startsWith(internal)) {
            return null;
        }
        return new File(sd, vault.substring(internal.length()));
    }

    /**
     * The app's own folder on the phone storage.
     */
    public File getPhoneVaultDir(String tag, HandsetStorageDetectionReason reason) {
        return details(tag, reason).getApplicationStorageDirectory();
    }

    public String getPhoneVaultPath(String tag, HandsetStorageDetectionReason reason) {
        return path(getPhoneVaultDir(tag, reason));
    }
}
