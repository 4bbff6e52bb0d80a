/*
 * Wraps a bitmap in a drawable that counts how many views show it and how many holders use it. It
 * hands the bitmap to the recycler once both counts reach zero. The check runs after each count
 * change, and isRecycleRequested then reports whether the bitmap has been given back.
 */
package com.minonia.thumbnails;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.minonia.util.Log;

public class RecyclingBitmapDrawable extends BitmapDrawable {

    private final Log log;

    private int holdCount = 0;
    private int referenceCount = 0;
    private int attachedCount = 0;
    private boolean keepBitmap = false;
    private boolean recycleRequested = false;

    /**
     * Static counters shared by all instances, used only for the deferred-recycle log.
     */
    private static volatile int recycleDeferCount = 0;
    private static volatile int displayCount = 0;

    private BitmapRecyclar bitmapRecycler;

    public RecyclingBitmapDrawable(Log log, Resources res, Bitmap bitmap, BitmapRecyclar bitmapRecycler) {
        super(res, bitmap);
        this.log = log;
        this.bitmapRecycler = bitmapRecycler;

    }

    public final void setDisplayed(boolean isDisplayed) {

        synchronized (this) {

            if (isDisplayed) {
                attachedCount++;
                displayCount++;
            } else {
                attachedCount--;
            }
        }

        // The check runs only when the display count is at or below zero after the change.
        if (attachedCount <= 0) {
        	recycleIfUnused();
        }
    }

    public final void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse)
                referenceCount++;
            else
                referenceCount--;
        }

        recycleIfUnused();
    }

    /**
     * Requires no references, no holds, and a bitmap that is present and not recycled; when
     * keepBitmap is set, the display count is ignored. Without a recycler nothing is released and
     * the flag stays false.
     */
    private synchronized void recycleIfUnused() {

        if (referenceCount <= 0 && holdCount <= 0 && hasValidBitmap()) {

            if (keepBitmap || (!keepBitmap && attachedCount <= 0)) {

                if (bitmapRecycler != null) {
                	recycleRequested = true;
                    bitmapRecycler.releaseBitmap(getBitmap());
                }

            } else {

                recycleDeferCount++;

                // Logged every 50 deferrals.
                if (recycleDeferCount % 50 == 0) {

                    // Log the ratio of deferred recycles to displays
                    this.log.v("RecyclingBitmapDrawable", "UI{O: %d, T: %d, rate: %s}", recycleDeferCount, displayCount, (double) recycleDeferCount / displayCount);
                }
            }
        }
    }

    public final synchronized boolean isRecycleRequested() {
    	return recycleRequested;
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

}
