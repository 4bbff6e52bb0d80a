package com.minonia.thumbnails;

import com.minonia.containers.builders.ThumbnailLinkBuilder;

/**
 * A metadata containing object describing a request for loading a cloud
 * thumbnail. Instances are recycled through an object pool.
 */
public class ThumbnailCacheManagerImpl$CloudLoadRequest extends ThumbnailCacheManagerImpl$LoadRequest
        implements Poolable<ThumbnailCacheManagerImpl$CloudLoadRequest> {

    /**
     * One static pool is shared by all instances.
     */
    private static ObjectPoolFactory<ThumbnailCacheManagerImpl$CloudLoadRequest> pool = new ObjectPoolFactory<ThumbnailCacheManagerImpl$CloudLoadRequest>(
            "CLR");

    @Override
    protected final ThumbnailCacheManagerImpl$ThumbnailRequestMode getMode() {
        return ThumbnailCacheManagerImpl$ThumbnailRequestMode.CLOUD_GALLERY;
    }

    private String url;

    private ThumbnailLinkBuilder linkBuilder;

    private boolean aborted;

    private boolean pending;

    private boolean loaded;

    private boolean needsRetry;

    private String contentKey;

    /**
     * Returns the link built by the link builder if one is set, otherwise the
     * plain url.
     */
    public final String getUrl() {
        // linkBuilder takes precedence over url, and the link is rebuilt on every call.
        return (linkBuilder != null) ? linkBuilder.buildUrl() : url;
    }

    public final boolean isAborted() {
        return aborted;
    }

    @Override
    protected final void reset() {
        // Clears base fields too, so a pooled instance starts like a new one.
        super.reset();
        url = null;
        linkBuilder=null;
        pending = false;
        aborted = false;
        loaded = false;
        needsRetry = false;
        contentKey = null;
        failed=false;
    }

    /**
     * Resets the request and returns it to the pool, unless it is marked as
     * failed.
     */
    public static void recycle(ThumbnailCacheManagerImpl$CloudLoadRequest request) {
        // Null and failed requests are not pooled. Callers clear failed first when the instance
        // should be reused.
        if (request != null && ! request.failed) {
            request.reset();
            pool.release(request);
        }
    }

}
