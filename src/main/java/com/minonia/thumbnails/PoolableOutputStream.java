package com.minonia.thumbnails;

import com.minonia.util.Log;

/**
 * Pooled holder of a reusable byte buffer for downloaded images.
 */
class PoolableOutputStream implements Poolable<PoolableOutputStream> {

    private static final ObjectPoolFactory<PoolableOutputStream> pool = new ObjectPoolFactory<PoolableOutputStream>("POS");

    private final ReusableByteArrayOutputStream stream = new ReusableByteArrayOutputStream();

    static PoolableOutputStream obtain(Log log) {
        PoolableOutputStream result = pool.acquire(log);
        return result != null ? result : new PoolableOutputStream();
    }

    static void recycle(PoolableOutputStream wrapper) {
        if (wrapper != null) {
            wrapper.stream.reset();
            pool.release(wrapper);
        }
    }

    ReusableByteArrayOutputStream getStream() {
        return stream;
    }
}
