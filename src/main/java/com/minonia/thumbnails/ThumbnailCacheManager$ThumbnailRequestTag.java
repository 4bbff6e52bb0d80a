package com.minonia.thumbnails;

/**
 * Where a thumbnail's media lies: a local picture (content uri, media id, orientation, file path)
 * or a video path.
 */
public class ThumbnailCacheManager$ThumbnailRequestTag {
    public boolean isLocal;
    public String uri;
    public long type;
    public String orientation;
    public String path;
}
