package com.minonia.thumbnails;

/**
 * A cache key and the time it was last accessed.
 */
class AccessParams {
    String key;
    long time;
}
