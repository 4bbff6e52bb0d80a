package com.minonia.android.instrumentation.events;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event with its segmentation.
 */
public class Event implements IEvent {

    private final String key;
    private final Map<String, String> segmentation;

    public Event(String key) {
        this(key, new HashMap<String, String>());
    }

    public Event(String key, Map<String, String> segmentation) {
        this.key = key;
        this.segmentation = segmentation;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Map<String, String> getSegmentation() {
        return segmentation;
    }

    @Override
    public String toString() {
        return key + segmentation;
    }
}
