package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A cache of thumbnail drawables by key.
 */
interface BitmapCache {

    /**
     * @return the cached drawable, or null on a miss
     */
    BitmapDrawable getDrawable(String key, boolean inUse, float maxRatio);

    /**
     * Caches the bitmap under key; an entry already cached wins.
     */
    BitmapDrawable cacheBitmap(String key, Bitmap bitmap, long now, boolean inUse);

    /**
     * Brings the entry into memory ahead of its use.
     */
    default void preload(String key) {
    }

    default void removeFromCache(String key) {
    }
}
