package com.minonia.thumbnails;

/**
 * An object that is recycled through an ObjectPoolFactory.
 */
interface Poolable<T> {
}
