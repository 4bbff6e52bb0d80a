package com.minonia.thumbnails;

/**
 * A request to cache a thumbnail under a second key (and make its preview file).
 */
public class ThumbnailCacheManagerImpl$CloneLoadRequest extends ThumbnailCacheManagerImpl$LoadRequest {

    String destKey;
    String sourcePath;
    String previewPath;

    @Override
    protected final ThumbnailCacheManagerImpl$ThumbnailRequestMode getMode() {
        return ThumbnailCacheManagerImpl$ThumbnailRequestMode.CLONE;
    }
}
