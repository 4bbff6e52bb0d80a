package com.minonia.thumbnails;

/**
 * Maps keys to file paths (local copies and previews of thumbnails).
 */
interface FileIndexer {

    String getValue(String key);

    void addValueToCache(String key, String value);

    void removeValue(String key);
}
