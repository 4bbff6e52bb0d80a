package com.minonia.android.instrumentation;

import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.util.Log;

/**
 * An analytics back end the InstrumentationManager sends events to.
 */
public interface IImplementation {

    void initialise(IConfiguration configuration, Log logger);

    boolean addEvent(IEvent event);
}
