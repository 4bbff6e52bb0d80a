package com.minonia.storage;

import java.io.File;

/**
 * What a handset storage detector found: the phone's built-in storage, the removable SD card and
 * the application's own folder.
 */
public class HandsetStorageDetails {

    public enum HANDSET_TYPE {
        OTHER,
        OFFICIAL,
        HTC_HAS_PHONE_STORAGE,
        HTC_NO_PHONE_STORAGE,
        MOTOROLA_HAS_PHONE_STORAGE,
        SAMSUNG_HAS_PHONE_STORAGE,
        SAMSUNG_NO_PHONE_STORAGE,
        SONY_HAS_PHONE_STORAGE,
        SONY_NO_PHONE_STORAGE
    }

    private HANDSET_TYPE handsetType = HANDSET_TYPE.OTHER;
    private boolean hasPhoneStorage;
    private boolean hasExternalStorage;
    private File phoneStorageDirectory;
    private String phoneStorageState;
    private File externalStorageDirectory;
    private String externalStorageState;
    private File applicationStorageDirectory;

    public HANDSET_TYPE getHandsetType() {
        return handsetType;
    }

    public void setHandsetType(HANDSET_TYPE handsetType) {
        this.handsetType = handsetType;
    }

    public boolean hasPhoneStorage() {
        return hasPhoneStorage;
    }

    public void setHasPhoneStorage(boolean hasPhoneStorage) {
        this.hasPhoneStorage = hasPhoneStorage;
    }

    public boolean hasExternalStorage() {
        return hasExternalStorage;
    }

    public void setHasExternalStorage(boolean hasExternalStorage) {
        this.hasExternalStorage = hasExternalStorage;
    }

    public File getPhoneStorageDirectory() {
        return phoneStorageDirectory;
    }

    public void setPhoneStorageDirectory(File phoneStorageDirectory) {
        this.phoneStorageDirectory = phoneStorageDirectory;
    }

    public String getPhoneStorageState() {
        return phoneStorageState;
    }

    public void setPhoneStorageState(String phoneStorageState) {
        this.phoneStorageState = phoneStorageState;
    }

    public File getExternalStorageDirectory() {
        return externalStorageDirectory;
    }

    public void setExternalStorageDirectory(File externalStorageDirectory) {
        this.externalStorageDirectory = externalStorageDirectory;
    }

    public String getExternalStorageState() {
        return externalStorageState;
    }

    public void setExternalStorageState(String externalStorageState) {
        this.externalStorageState = externalStorageState;
    }

    public File getApplicationStorageDirectory() {
        return applicationStorageDirectory;
    }

    public void setApplicationStorageDirectory(File applicationStorageDirectory) {
        this.applicationStorageDirectory = applicationStorageDirectory;
    }
}
