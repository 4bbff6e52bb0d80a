/*
 * Holds the per-request state that retrievers read and the manager fills in: the id, the cache
 * lookup key, sizes, timestamp, listener and flags. Subclasses supply the mode that selects the
 * retriever branch, and reset prepares an instance to be filled again.
 */
package com.minonia.thumbnails;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A request for loading a thumbnail (local or cloud). This is a mutable object
 * which means it can be reused.
 */
public abstract class ThumbnailCacheManagerImpl$LoadRequest implements ThumbnailCacheManager$LoadRequest {

    protected String requestId;

    protected String altKey;

    protected String cacheKey;

    protected int width;

    protected int height;

    protected long timestamp = 0;

    protected Object tag;

    /**
     * Held weakly, so getListener returns null once the listener is collected, and the retriever
     * then skips its callbacks.
     */
    protected WeakReference<ThumbnailCacheManager$OnLoadResponseListener> listenerRef;

    protected int targetWidth;

    protected int targetHeight;

    protected boolean scaleToFit = false;

    protected boolean useCache = true;

    protected boolean cancelled = false;

    protected HashMap<String, Object> extras = new HashMap<String, Object>();

    /**
     * indicates if an error occured processing the request
     */
    protected boolean failed = false;

    protected boolean enabled = true;

    protected float scale;

    /**
     * Identity rests on requestId alone, so two requests for the same id are equal and hashCode
     * throws NullPointerException while requestId is null; pendingRequests relies on this to run
     * requests for one id one after another.
     */
    @Override
    public int hashCode() {
        return requestId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ThumbnailCacheManagerImpl$LoadRequest)
                && requestId.equals(((ThumbnailCacheManagerImpl$LoadRequest) o).requestId);
    }

    /**
     * Puts these fields back to their declaration defaults, with useCache and enabled true and
     * every size zero, so a pooled instance can be filled again.
     */
    protected void reset() {
        requestId = altKey = cacheKey = null;
        width = height = 0;
        timestamp = 0;
        tag = null;
        targetWidth = targetHeight = 0;
        scaleToFit = false;
        useCache = true;
        cancelled = false;
        extras.clear();
        failed = false;
        enabled = true;
        scale = 0;
    }

    protected abstract ThumbnailCacheManagerImpl$ThumbnailRequestMode getMode();

    public final String getCacheKey() {
        return cacheKey;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final Object getExtra(String key) {
        return extras.get(key);
    }

    public final ThumbnailCacheManager$OnLoadResponseListener getListener() {
        return (listenerRef != null) ? listenerRef.get() : null;
    }

    public final void setTargetSize(int w, int h) {
        this.targetWidth = w;
        this.targetHeight = h;
    }
}
