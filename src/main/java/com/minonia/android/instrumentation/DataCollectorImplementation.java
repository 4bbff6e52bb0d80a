package com.minonia.android.instrumentation;

import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Analytics back end used when no Countly key is set: it keeps the events for the app's own data
 * collection upload.
 */
public class DataCollectorImplementation implements IImplementation {

    private final List<IEvent> events = Collections.synchronizedList(new ArrayList<IEvent>());
    private Log logger;

    @Override
    public void initialise(IConfiguration configuration, Log logger) {
        this.logger = logger;
    }

    @Override
    public boolean addEvent(IEvent event) {
        if (event == null || event.getKey() == null) {
            return false;
        }
        if (logger != null) {
            logger.d("DataCollectorImplementation", "addEvent %s", event);
        }
        return events.add(event);
    }

    public List<IEvent> getEvents() {
        return new ArrayList<IEvent>(events);
    }
}
