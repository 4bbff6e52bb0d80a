package com.minonia.thumbnails;

/**
 * A thumbnail request handed to a ThumbnailCacheManager.
 */
public interface ThumbnailCacheManager$LoadRequest {

    String getCacheKey();

    long getTimestamp();
}
