package com.minonia.thumbnails;

/**
 * The kind of value a value request looks up.
 */
public enum ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType {
    IMAGE,
    OTHER
}
