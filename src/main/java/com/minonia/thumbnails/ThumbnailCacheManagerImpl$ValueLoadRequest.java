/*
 * Carries the fields a VALUE-mode retriever reads: valueMode picks save, get or remove, valueType
 * and checkType choose the index prefix for image lookups, name is appended to that prefix, and
 * value is the path to save.
 */
package com.minonia.thumbnails;

/**
 * retrieve values from cache/index
 * 
 */
public class ThumbnailCacheManagerImpl$ValueLoadRequest extends ThumbnailCacheManagerImpl$LoadRequest {
  
    ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode valueMode;
    ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType valueType;
    String name;
    String value;
    String indexPrefix;
    ThumbnailCacheManagerImpl$ValueLoadRequest$ImageValueCheckType checkType;
    
    @Override
    protected final ThumbnailCacheManagerImpl$ThumbnailRequestMode getMode() {
        return ThumbnailCacheManagerImpl$ThumbnailRequestMode.VALUE;
    }
    
 }
