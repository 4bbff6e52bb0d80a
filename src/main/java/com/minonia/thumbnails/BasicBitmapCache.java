/*
 * Keeps bitmap drawables in memory, keyed by URI, on top of a FileBitmapCache, and runs a static
 * pool of soft-referenced, mutable, square bitmaps for reuse. getDrawable checks memory through
 * lookup, then asks the disk cache, and stores any result with putEntry; cacheBitmap wraps a
 * caller's bitmap and writes it to both tiers. Before an insert, putEntry and preload evict the
 * least recently accessed entry, found by findOldestKey, until the map is smaller than capacity
 * minus pendingCount. releaseBitmap feeds the pool and obtainReusableBitmap drains it, both only
 * when sdkVersion is at least 11.
 */
package com.minonia.thumbnails;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.minonia.util.Log;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

class BasicBitmapCache implements BitmapCache, BitmapRecyclar {

    /**
     * Keyed by URI. The lastAccess of each entry is the clock that findOldestKey uses to choose
     * what to evict.
     */
    private Hashtable<String, CacheEntry> entries;

    private FileBitmapCache diskCache;

    /**
     * While set, every eviction also drops the sized-bitmap bookkeeping and zeroes pendingCount.
     */
    private volatile boolean trimRequested;
    private int capacity;
    /**
     * Runner-up keys from the last full scan in findOldestKey, each stored with the lastAccess it
     * had at the time, so that later evictions can skip a rescan.
     */
    private AccessParams thirdOldest, secondOldest;

    /**
     * Subtracted from capacity in both eviction loops, which reserves that many slots.
     */
    private int pendingCount;
    private List<Integer> sizeKeys;
    private Hashtable<Integer, Bitmap> sizedBitmaps;

    /**
     * Upper bound on pooled bitmaps. releaseBitmap recycles the oldest pooled one before it adds a
     * new one past this bound.
     */
    private static int poolSize = 16;
    private Log log;
    /**
     * Static, so every instance shares the pool. The concurrent queue allows the unlocked size
     * checks in getDrawable and preload, while polls and offers take the queue's own monitor.
     */
    private static Queue<SoftReference<Bitmap>> reusableBitmaps;
    static {
        reusableBitmaps = new ConcurrentLinkedQueue<SoftReference<Bitmap>>();
    }
    /**
     * Statistics only, logged on every 500th reuse.
     */
    private volatile int reuseCount;
    private volatile int acquireCount;
    private volatile int recycleCount;
    private volatile int discardCount;
    private volatile int nilCount;
    private int reusableWidth;
    private static int sdkVersion = 8;
    static BasicBitmapCache instance;
    static Resources resources;

    /**
     * The memory cache holds up to capacity drawables over a disk cache with the given params;
     * its pool keeps square bitmaps of reusableWidth.
     */
    BasicBitmapCache(Log log, Resources res, ImageCacheParams diskParams, int capacity, int reusableWidth) {
        this.log = log;
        this.entries = new Hashtable<String, CacheEntry>();
        this.capacity = capacity;
        this.reusableWidth = reusableWidth;
        this.thirdOldest = new AccessParams();
        this.secondOldest = new AccessParams();
        this.sizeKeys = new java.util.ArrayList<Integer>();
        this.sizedBitmaps = new Hashtable<Integer, Bitmap>();
        this.diskCache = new FileBitmapCache(log, res, diskParams, this);
        // Overwrites any earlier instance. cacheBitmap wraps new drawables with this static
        // instance and these resources, so drawables made by any cache are linked to the last one
        // constructed.
        instance = this;
        resources = res;
    }

    /**
     * A key that is not in the map releases nothing, but the trim step below still runs.
     */
    private synchronized void evict(final String key) {
        final CacheEntry entry = this.entries.remove(key);
        if (entry != null) {
            entry.drawable.setInUse(false);
            CacheEntry.release(entry);
        }
        if (trimRequested) {
            sizeKeys.clear();
            sizedBitmaps.clear();
            pendingCount = 0;
        }
    }

    /**
     * The scan at the end needs a non-empty map: with no entries, eldest3 stays null.
     */
    private synchronized String findOldestKey() {
        // the next candidates of the last scan are reused while they were not accessed since
        if (secondOldest.key != null) {
            final CacheEntry secondOldestEntry = this.entries.get(secondOldest.key);
            if (secondOldestEntry != null) {
                // lookup updates lastAccess, so an unchanged time means the remembered entry has
                // not been read since the scan. A changed or removed entry falls through to a full
                // rescan.
                if (secondOldestEntry.lastAccess == secondOldest.time) {
                    final String key = secondOldest.key;
                    secondOldest.key = thirdOldest.key;
                    secondOldest.time = thirdOldest.time;
                    return key;
                }
            }
        }

        Map.Entry<String, CacheEntry> eldest = null;
        Map.Entry<String, CacheEntry> eldest2 = null;
        Map.Entry<String, CacheEntry> eldest3 = null;
        final Set<Map.Entry<String, CacheEntry>> entrySet = this.entries.entrySet();
        // Only a strictly smaller lastAccess replaces the minimum, and the runners-up are the
        // earlier minima it displaced, so they depend on iteration order. For example, visiting
        // times 30, 20, 10 in that order returns the 10 key and keeps 20, then 30, as runners-up.
        // Visiting 10 first leaves all three pointing at the same key.
        for (final Map.Entry<String, CacheEntry> entry : entrySet) {
            if (eldest == null) {
                eldest = entry;
                eldest2 = entry;
                eldest3 = entry;
            } else {
                if (entry.getValue().lastAccess < eldest.getValue().lastAccess) {
                    eldest3 = eldest2;
                    eldest2 = eldest;
                    eldest = entry;
                }
            }
        }
        thirdOldest.key = eldest3.getKey();
        thirdOldest.time = eldest3.getValue().lastAccess;
        secondOldest.key = eldest2.getKey();
        secondOldest.time = eldest2.getValue().lastAccess;
        return eldest.getKey();
    }

    /**
     * lastAccess is updated before the recycle check. A drawable whose recycling was requested is
     * evicted and reported as a miss, so the caller loads it again.
     */
    private synchronized BitmapDrawable lookup(final String uri) {
        final CacheEntry entry = this.entries.get(uri);

        if (entry == null) {
            return null;
        }

        entry.lastAccess = System.currentTimeMillis();
        if (entry.drawable instanceof RecyclingBitmapDrawable) {
            if (entry.drawable.isRecycleRequested()) {
                log.d("BasicBitmapCache", "already recycled.");
                evict(uri);
                return null;
            }
            entry.drawable.setDisplayed(true);
        }
        return entry.drawable;
    }

    /**
     * There are three disk paths. Below sdkVersion 11, a non-pooled entry and a plain decode are
     * used. At 11 or more with maxRatio of at least 12000, the disk cache is asked only when the
     * pool is non-empty. Otherwise a pooled bitmap is handed to getReusableDrawable if the
     * obtained entry carries one, and a plain decode is used if not. For example, maxRatio 15000
     * with an empty pool returns null without touching the disk cache. A result is stored only if
     * it has a bitmap.
     */
    @Override
    public final synchronized BitmapDrawable getDrawable(final String uri, final boolean inUse,
                                                         float maxRatio) {
        BitmapDrawable drawable = lookup(uri);
        if (drawable != null) {
            return drawable;
        }

        // now check file cache
        CacheEntry entry = null;
        if (sdkVersion >= 11) {
            if (maxRatio >= 12000.0F) {
                if (reusableBitmaps.size() > 0) {
                    entry = CacheEntry.obtain(log, true);
                    entry.inUse = inUse;
                    if (entry.drawable != null && entry.drawable.getBitmap() != null) {
                        drawable = diskCache.getReusableDrawable(uri, entry.drawable.getBitmap());
                    }
                }
            } else {
                entry = CacheEntry.obtain(log, true);
                entry.inUse = inUse;
                if (entry.drawable != null && entry.drawable.getBitmap() != null) {
                    drawable = diskCache.getReusableDrawable(uri, entry.drawable.getBitmap());
                } else {
                    drawable = diskCache.getDrawable(uri, inUse, maxRatio);
                }
            }
        } else {
            entry = CacheEntry.obtain(log, false);
            entry.inUse = inUse;
            drawable = diskCache.getDrawable(uri, inUse, maxRatio);
        }
        if (entry != null && drawable != null && drawable.getBitmap() != null) {
            drawable = putEntry(uri, drawable, entry, System.currentTimeMillis());
            if (drawable instanceof RecyclingBitmapDrawable) {
                ((RecyclingBitmapDrawable) drawable).setDisplayed(true);
            }
        }
        return drawable;
    }

    /**
     * Not synchronized itself; both callers hold this object's lock. The cast requires a
     * RecyclingBitmapDrawable. For example, capacity 10 with pendingCount 2 evicts while 8 or more
     * entries exist, so the map holds at most 8 after the put.
     */
    private BitmapDrawable putEntry(final String uri, BitmapDrawable drawable,
                                    final CacheEntry entry, final long now) {
        entry.lastAccess = now;
        entry.drawable = (RecyclingBitmapDrawable) drawable;
        while (entries.size() >= capacity - pendingCount) {
            evict(findOldestKey());
        }
        entries.put(uri, entry);
        entry.drawable.setInUse(true);
        return entry.drawable;
    }

    /**
     * An existing entry wins: the passed bitmap is neither stored nor written to disk, and the
     * cached drawable is returned. Otherwise the bitmap goes into memory first and then to the
     * disk cache.
     */
    @Override
    public final synchronized BitmapDrawable cacheBitmap(final String uri, final Bitmap bitmap,
                                                         final long now, final boolean inUse) {
        boolean isCached = this.entries.get(uri) != null;

        if (isCached) {
            BitmapDrawable drawable = this.entries.get(uri).drawable;
            if (drawable instanceof RecyclingBitmapDrawable) {
                ((RecyclingBitmapDrawable) drawable).setDisplayed(true);
            }
            return drawable;
        }
        final CacheEntry entry = CacheEntry.obtain(log, false);
        entry.inUse = inUse;
        entry.drawable = new RecyclingBitmapDrawable(log, resources, bitmap, instance);
        BitmapDrawable drawable = putEntry(uri, entry.drawable, entry, now);
        final Bitmap b = entry.drawable.getBitmap();

        this.diskCache.cacheBitmap(uri, b, now, inUse);
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setDisplayed(true);
        }
        return drawable;
    }

    /**
     * Works only from the pool: it returns at once if no bitmaps are pooled or the URI is already
     * cached. An entry whose drawable ends up without a bitmap is logged, and one with no drawable
     * is dropped silently.
     */
    @Override
    public final void preload(final String uri) {
        if (reusableBitmaps.isEmpty()) {
            return;
        }
        if (entries.containsKey(uri)) {
            return;
        }

        final CacheEntry entry = CacheEntry.obtain(log, true);
        final long now = System.currentTimeMillis();
        entry.lastAccess = now;
        entry.inUse = true;
        if (entry.drawable != null && entry.drawable.getBitmap() != null) {
            entry.drawable = (RecyclingBitmapDrawable) diskCache.getReusableDrawable(uri, entry.drawable.getBitmap());
        }
        if (entry.drawable != null) {
            if (entry.drawable.getBitmap() != null) {
                while (entries.size() >= capacity - pendingCount) {
                    evict(findOldestKey());
                }
                synchronized (this) {
                    entry.drawable.setInUse(true);
                    entries.put(uri, entry);
                }
            } else {
                log.e("BasicBitmapCache", "bitmap is null for: %s", entry.drawable);
            }
        }
    }

    /**
     * Polls until a usable bitmap appears. Cleared, immutable or non-square references are dropped
     * and counted in nilCount, and a recycled bitmap is logged and dropped as well. Returns null
     * when the pool runs out or sdkVersion is below 11.
     */
    @Override
    public final Bitmap obtainReusableBitmap() {
        Bitmap bitmap = null;
        if (sdkVersion >= 11) {
            synchronized (reusableBitmaps) {
                acquireCount++;
                while (reusableBitmaps.size() > 0) {
                    SoftReference<Bitmap> ref = reusableBitmaps.poll();
                    if (ref != null) {
                        bitmap = ref.get();
                        if (bitmap == null || !bitmap.isMutable()
                                || bitmap.getWidth() != bitmap.getHeight()) {
                            nilCount++;
                            continue;
                        }
                        if (!bitmap.isRecycled()) {
                            reuseCount++;
                            if (reuseCount % 500 == 0) {
                                log.d("BasicBitmapCache", "acqC: %d, reuseC: %d, recylC: %d, nilC: %d, dC: %d, rate: %s",
                                        acquireCount, reuseCount, recycleCount, nilCount, discardCount, (double) reuseCount / (double) acquireCount);
                            }
                            return bitmap;
                        } else {
                            log.d("BasicBitmapCache", "oops, bitmap: %s is recycled!", bitmap);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The bitmap must be non-null. Only mutable bitmaps of exactly reusableWidth join the pool;
     * height is checked later in obtainReusableBitmap. With poolSize references already pooled,
     * the oldest is polled and its bitmap recycled first, so the 17th release into a full pool of
     * 16 recycles the first one. A mutable bitmap of another width is neither pooled nor recycled,
     * yet recycleCount still rises.
     */
    @Override
    public final void releaseBitmap(Bitmap bitmap) {
        if (sdkVersion >= 11) {
            synchronized (reusableBitmaps) {
                if (bitmap.isMutable()) {
                    recycleCount++;
                    if (bitmap.getWidth() == reusableWidth) {
                        if (reusableBitmaps.size() >= poolSize) {
                            SoftReference<Bitmap> ref = reusableBitmaps.poll();
                            if (ref != null) {
                                Bitmap bm = ref.get();
                                if (bm != null) {
                                    bm.recycle();
                                }
                                discardCount++;
                            }
                            this.log.d("BasicBitmapCache", "recycleBitmap, remove");
                        }
                        reusableBitmaps.offer(new SoftReference<Bitmap>(bitmap));
                    }
                } else {
                    discardCount++;
                }
            }
        }
    }

    @Override
    public final int getReusableWidth() {
        return reusableWidth;
    }

}
