package com.minonia.thumbnails;

/**
 * A request for the thumbnail of a local picture (isLocal, by content uri and media id) or video
 * (by path).
 */
public class ThumbnailCacheManagerImpl$LocalLoadRequest extends ThumbnailCacheManagerImpl$LoadRequest {

    boolean isLocal;
    long type;

    @Override
    protected final ThumbnailCacheManagerImpl$ThumbnailRequestMode getMode() {
        return ThumbnailCacheManagerImpl$ThumbnailRequestMode.LOCAL_GALLERY;
    }
}
