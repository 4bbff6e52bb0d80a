package com.minonia.thumbnails;

import android.graphics.Bitmap;

import com.minonia.util.Log;

/**
 * One entry of the memory cache: its drawable, whether it is shown, and when it was last used.
 */
class CacheEntry {

    RecyclingBitmapDrawable drawable;
    boolean inUse;
    long lastAccess;

    /**
     * @param reusable when true, the entry gets a drawable over a pooled bitmap to decode into,
     *                 if the pool has one
     */
    static CacheEntry obtain(Log log, boolean reusable) {
        CacheEntry entry = new CacheEntry();
        BasicBitmapCache cache = BasicBitmapCache.instance;
        if (reusable && cache != null) {
            Bitmap bitmap = cache.obtainReusableBitmap();
            if (bitmap != null) {
                entry.drawable = new RecyclingBitmapDrawable(log, BasicBitmapCache.resources, bitmap, cache);
            }
        }
        return entry;
    }

    static void release(CacheEntry entry) {
        entry.drawable = null;
        entry.inUse = false;
        entry.lastAccess = 0;
    }
}
