package com.minonia.thumbnails;

import android.graphics.drawable.BitmapDrawable;

/**
 * Hears how a thumbnail request ended.
 */
public interface ThumbnailCacheManager$OnLoadResponseListener {

    void onLoaded(ThumbnailCacheManager$LoadRequest request, BitmapDrawable drawable);

    void onLoadFailed(ThumbnailCacheManager$LoadRequest request, ThumbnailModelException error);

    /** A value request's result: the value saved or found under its key. */
    void onValueLoaded(ThumbnailCacheManager$LoadRequest request, String value);
}
