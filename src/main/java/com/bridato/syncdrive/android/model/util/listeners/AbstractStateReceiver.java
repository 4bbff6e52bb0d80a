/*
 * Base for broadcast receivers that keep a set of StateListener objects and pass state changes to
 * them. Adding, removing and notifying are all posted to a Handler on the main looper. They
 * therefore run later on the main thread, in the order posted, whichever thread called them.
 * Subclasses supply sendCurrentState to brief a newly added listener and handleCommand to turn
 * each notified command into listener callbacks.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.util.ExclusiveList;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

public abstract class AbstractStateReceiver extends BroadcastReceiver
{
    protected final Log log;

    private final Handler handler;

    ExclusiveList<StateListener> listeners =new ExclusiveList<StateListener>();

    protected abstract void sendCurrentState(StateListener l);
    protected abstract void handleCommand(StateListener l, Object cmd, Object data);


    public AbstractStateReceiver() {
        this(new LogImpl());
    }

    public AbstractStateReceiver(Log log) {
        this.log = log;
        // Since add and remove are posted, not run inline, a listener added and then notified from
        // the same thread is already in the list when the notification runs.
        handler = new Handler(Looper.getMainLooper());
    }

    public final void addListener(final StateListener l) {

        // Execute the real stuff on the UI thread
        handler.post(new Runnable() {

            @Override
            public void run() {

                // The current state is sent only when add returns non-null and the listener
                // reports that it is listening.
                if (listeners.add(l) != null && l.isListening()) {

                    sendCurrentState(l);

                }

            }

        });

    }

    public final void removeListener(final StateListener l) {

        // Execute the real stuff on the UI thread
        handler.post(new Runnable() {

            @Override
            public void run() {

                log.logDebug("AbstractStateReceiver",
                        "%s.removeListener(%s)", AbstractStateReceiver.this.getClass().getSimpleName(), l.getClass().getSimpleName());

                listeners.remove(l);

            }

        });

    }

    protected final void notifyListeners(final Object cmd, final Object data) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Walks from the last entry to the first; listeners whose isListening returns
                // false are skipped but stay in the list.
                for(int i = listeners.size() - 1; i >= 0; i--) {

                    StateListener l = listeners.get(i);

                    // Listeners that are not listening are skipped
                    if (!l.isListening()) {

                        log.logDebug("AbstractStateReceiver",
                                "notifyListeners(%s=%s): Listener '%s' is not listening", cmd, data, l.getClass().getSimpleName());

                    } else {

                        handleCommand(l, cmd, data);

                    }

                }

            }
        });

    }

}
