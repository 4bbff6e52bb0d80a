package com.minonia.thumbnails;

/**
 * Which image paths a value lookup accepts.
 */
public enum ThumbnailCacheManagerImpl$ValueLoadRequest$ImageValueCheckType {
    PREVIEW_PATH_ONLY,
    LOCAL_PATH_ONLY,
    ANY
}
