package com.minonia.storage;

/**
 * Why the storage is detected: to write to it or only to read from it.
 */
public enum HandsetStorageDetectionReason {
    READ_WRITE_ACCESS,
    READ_ONLY_ACCESS
}
