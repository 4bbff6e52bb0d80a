package com.minonia.thumbnails;

import android.graphics.drawable.BitmapDrawable;

import java.util.concurrent.Future;

/**
 * Hands out thumbnails of local media, made once and then served from a memory and disk cache.
 */
public interface ThumbnailCacheManager {

    /**
     * Makes (or takes from the cache) the square thumbnail of a local picture.
     *
     * @param uri         the picture's content uri or file uri
     * @param mediaId     its MediaStore id, or -1
     * @param orientation its rotation in degrees, as text ("0", "90", ...)
     * @param listener    told of the result, may be null
     * @return the thumbnail, or null when it can't be made
     */
    Future<BitmapDrawable> loadLocalThumbnail(String uri, long mediaId, String orientation,
            ThumbnailCacheManager$OnLoadResponseListener listener);

    /**
     * Stops the workers; the manager takes no requests after this.
     */
    void stop();
}
