/*
 * Keeps a bounded, synchronized first-in first-out pool of reusable objects, with counters logged
 * to show how often acquires are served from the pool.
 */
package com.minonia.thumbnails;

import com.minonia.util.Log;

import java.util.ArrayList;

public class ObjectPoolFactory<T>
{
	private int maxPoolSize = 20;
	private int acquireCount = 0;
	private int reuseCount = 0;
	private ArrayList<T> pool = new ArrayList<T>(this.maxPoolSize);
	String poolName;

	public ObjectPoolFactory(String poolName) {
		this.poolName = poolName;
	}

	/**
	 * When the pool is full, the oldest entry is dropped to make room, so a release never fails.
	 * Lowering the cap does not trim entries already held, because each release removes at most
	 * one.
	 */
	public final synchronized void release(T obj)
    {
        if (this.pool.size() >= this.maxPoolSize)
        {
            this.pool.remove(0);
        }
        this.pool.add(obj);
    }

	/**
	 * Returns the oldest pooled object, or null when the pool is empty so the caller must create
	 * one. reuseCount advances only when a logger is passed, and stats are logged on every 500th
	 * such reuse.
	 */
	public final synchronized T acquire(Log logger)
    {
        ++this.acquireCount;
        if (this.pool.size() == 0)
        {
            return null;
        }
        T found = this.pool.remove(0);
        if (logger != null && ++this.reuseCount % 500 == 0)
        {
            logger.v("ObjectPoolFactory", "%s: {aC: %d, rC: %d, r: %s}", this.poolName, this.acquireCount, this.reuseCount, (this.acquireCount != 0) ? ((double)this.reuseCount) / this.acquireCount : "N/A");
        }
        return found;
    }

	public final synchronized void setMaxPoolSize(int maxPoolSize)
    {
		// The requested size is ignored; the pool is always capped at 7
		maxPoolSize = 7;
        this.maxPoolSize = maxPoolSize;
    }

    public final synchronized void clear(Log logger)
    {
    	if (logger != null) {
    		logger.v("ObjectPoolFactory", "clear, %s.poolSize: %d", this.poolName, this.pool.size());
    	}
        this.pool.clear();
    }
}
