package com.minonia.thumbnails;

import android.graphics.Bitmap;

/**
 * A pool of bitmaps that decoding may reuse.
 */
interface BitmapRecyclar {

    /**
     * @return a pooled bitmap, or null when the pool is empty
     */
    Bitmap obtainReusableBitmap();

    void releaseBitmap(Bitmap bitmap);

    /**
     * @return the side of the square bitmaps the pool holds
     */
    int getReusableWidth();
}
