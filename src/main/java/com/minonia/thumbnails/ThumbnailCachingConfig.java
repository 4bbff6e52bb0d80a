package com.minonia.thumbnails;

/**
 * Default size of downloaded thumbnails.
 */
public class ThumbnailCachingConfig {

    private final int defaultWidth;
    private final int defaultHeight;

    public ThumbnailCachingConfig(int defaultWidth, int defaultHeight) {
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }
}
