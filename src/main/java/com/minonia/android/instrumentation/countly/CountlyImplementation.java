/*
 * Sends analytics events to the Countly shared instance, holding them in a bounded queue until
 * initialise has started Countly. initialise checks and stores the configuration, calls init and
 * onStart, sets the flag, and then drains the queue back through addEvent, which by then records
 * events directly. Both public methods lock the object and the queue is also locked on itself, so
 * draining and new events never interleave.
 */
package com.minonia.android.instrumentation.countly;

import android.content.Context;

import com.minonia.android.instrumentation.IConfiguration;
import com.minonia.android.instrumentation.IImplementation;
import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

import ly.count.android.api.Countly;

public class CountlyImplementation implements IImplementation {
    static final String TAG = "CountlyImplementation";
    boolean               initialised;
    /**
     * Used as a stack through push and pop, so draining records the newest queued event first.
     */
    Deque<IEvent>         pendingEvents = new ArrayDeque<IEvent>();
    CountlyConfiguration  configuration;
    Log                   logger;

    @Override
    public final synchronized void initialise(IConfiguration configuration,  Log logger) {

        this.logger = logger;
        logger.log(TAG, "CountlyImplementation.initialise");

        if ((configuration instanceof CountlyConfiguration) == false)
            throw new IllegalArgumentException(
                    "only a CountlyConfiguration object can be passed");

        this.configuration = (CountlyConfiguration) configuration;

        if (this.initialised == false) {
            try {
                Context context;
                context = this.configuration.getContext();
                Countly.sharedInstance().init(context, this.configuration.getServerUrl(),this.configuration.getAppKey(), null, null);
                Countly.sharedInstance().onStart();
                // Reached only if init and onStart both return; on an exception the catch logs it,
                // the flag stays false and queued events wait for another call.
                this.initialised = true;
                // Must come after the flag is set, or each drained event would be pushed back onto
                // the queue being emptied.
                flushPendingEvents();
            } catch (Exception e) {
                this.logger.log(TAG, "CountlyImplementation.initialise", e);
            }

        }
    }

    @Override
    public final synchronized boolean addEvent(IEvent event) {
        boolean success = false;
        if (event != null) {
            logger.log(TAG, "CountlyImplementation.addEvent : " + event.toString());
            if (this.initialised == false) {
                // events are queued until Countly has been initialised
                synchronized (pendingEvents) {
                    // A size of 512 still accepts, so the queue holds at most 513 events; later
                    // ones are dropped and false is returned.
                    if (pendingEvents.size() <= 512) {
                        pendingEvents.push(event);
                        success = true;
                    }
                }
            } else {
                if (event.getKey() != null) {
                    Countly.sharedInstance().recordEvent(event.getKey(), event.getSegmentation(), 1,0);
                    success = true;
                } else
                    logger.log(TAG,
                            "CountlyImplementation.addEvent event parameter");
            }
        } else
            logger.log(TAG, "CountlyImplementation.addEvent invalid parameter");
        return success;
    }


    private void flushPendingEvents() {
        synchronized (pendingEvents) {
            while (pendingEvents.isEmpty() == false) {
                IEvent event = pendingEvents.pop();
                addEvent(event);
            }

        }
    }
}
