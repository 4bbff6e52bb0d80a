package com.minonia.thumbnails;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the HTTP status of failed thumbnail downloads by URL, so that URLs that will never
 * give a thumbnail are not asked again.
 */
class ThumbnailRetryHash {

    private final Map<String, Integer> failures = new HashMap<String, Integer>();

    synchronized void put(String url, int status) {
        failures.put(url, status);
    }

    /**
     * @return true when the URL failed with the given status
     */
    synchronized boolean containsUrl(String url, int status) {
        Integer failed = failures.get(url);
        return failed != null && failed == status;
    }
}
