package com.minonia.android.instrumentation.events;

import java.util.Map;

/**
 * An analytics event: a key and its segmentation values.
 */
public interface IEvent {

    String getKey();

    Map<String, String> getSegmentation();
}
