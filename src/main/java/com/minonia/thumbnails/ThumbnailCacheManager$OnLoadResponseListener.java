package com.minonia.thumbnails;

import android.graphics.drawable.BitmapDrawable;

/**
 * Hears how a thumbnail request ended.
 */
public interface ThumbnailCacheManager$OnLoadResponseListener {

    void onLoaded(ThumbnailCacheManager$LoadRequest request, BitmapDrawable drawable);

    void onLoadFailed(ThumbnailCacheManager$LoadRequest request, ThumbnailModelException error);
}
