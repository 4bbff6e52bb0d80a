package com.minonia.android.instrumentation;

import android.os.SystemClock;

import com.minonia.android.instrumentation.events.Event;
import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends the app's analytics events to the implementation set (Countly or the data collector).
 * Events sent before an implementation is set are dropped.
 */
@Singleton
public class InstrumentationManager {

    private IImplementation implementation;
    private final Map<String, Long> trackingStarts = new HashMap<String, Long>();

    @Inject
    public InstrumentationManager() {
    }

    public synchronized void setImplementation(IImplementation implementation) {
        this.implementation = implementation;
    }

    public synchronized void configure(IConfiguration configuration, Log log) {
        if (implementation != null) {
            implementation.initialise(configuration, log);
        }
    }

    public synchronized boolean trackEvent(IEvent event) {
        return implementation != null && implementation.addEvent(event);
    }

    public boolean logEvent(String key) {
        return trackEvent(new Event(key));
    }

    public boolean tagEvent(String key) {
        return trackEvent(new Event(key));
    }

    public synchronized void startTracking(String tag) {
        trackingStarts.put(tag, SystemClock.elapsedRealtime());
    }

    /**
     * Sends the tag as an event whose "duration" is the milliseconds since startTracking.
     */
    public synchronized void stopTracking(String tag) {
        Long start = trackingStarts.remove(tag);
        if (start != null) {
            Event event = new Event(tag);
            event.getSegmentation().put("duration", String.valueOf(SystemClock.elapsedRealtime() - start));
            trackEvent(event);
        }
    }
}
