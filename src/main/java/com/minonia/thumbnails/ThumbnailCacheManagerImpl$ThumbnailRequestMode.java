package com.minonia.thumbnails;

/**
 * What a load request asks for.
 */
public enum ThumbnailCacheManagerImpl$ThumbnailRequestMode {
    LOCAL_GALLERY,
    CLOUD_GALLERY,
    CLONE,
    VALUE
}
