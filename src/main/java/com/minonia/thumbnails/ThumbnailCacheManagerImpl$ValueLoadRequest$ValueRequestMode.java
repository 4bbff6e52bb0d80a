package com.minonia.thumbnails;

/**
 * What a value request does with the index.
 */
public enum ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode {
    SAVE,
    GET,
    REMOVE
}
