/*
 * Wraps one NabServiceApi and tracks its connection in an AtomicMarkableReference whose mark means
 * connected. connect starts an asynchronous connection, and its callback stores the API, sets the
 * mark and wakes threads waiting on that reference. getNabServiceApi returns the API at once when
 * connected; otherwise it starts a connection and waits up to 3 s. disconnect clears the mark
 * first, so isConnected turns false before the service is told to disconnect.
 */
package com.minonia.syncdrive.android.nab;

import android.content.Context;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.NabServiceApi;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.api.RemoteAccessApi;
import com.minonia.syncdrive.android.nab.api.SynchronizationApi;
import com.minonia.util.Log;

import java.util.concurrent.atomic.AtomicMarkableReference;

public final class NabProxy {
    public static final String TAG = NabProxy.class.getSimpleName();
    /**
     * Holds null and false until a connection succeeds, and disconnect resets the pair together.
     */
    final AtomicMarkableReference<NabServiceApi> serviceReference = new AtomicMarkableReference<>(null, false);
    final Log log;
    final NabServiceApi nabServiceApi;
    private final Context context;

    public NabProxy(Context context, Log log, NabServiceApi nabServiceApi) {
        this.context = context;
        this.log = log;
        this.nabServiceApi = nabServiceApi;
    }

    public final boolean isConnected() {
        try {
            return this.serviceReference.isMarked();
        } catch (Exception e) {
            this.log.debug(TAG, "isConnected: Exception", e, new Object[0]);
            return false;
        }
    }

    /**
     * Returns true only when already connected. When a connection is started, or fails to start,
     * it returns false, and the result arrives later through the observer.
     */
    public final boolean connect(final IOperationObserver iOperationObserver) {
        if (isConnected()) {
            this.log.debug(TAG, "connect: already connected");
            return true;
        }
        try {
            this.nabServiceApi.connect(new IOperationObserver() {
                @Override
                public void onEnd(OperationResult operationResult) {
                    if (operationResult.getResultCode() == 0) {
                        // Succeeds only from the null, unmarked state, so a second success
                        // callback changes nothing.
                        serviceReference.compareAndSet(null, nabServiceApi, false, true);
                        log.debug(NabProxy.TAG, "connect: connected");
                        // Wake up callers waiting for the service
                        synchronized (serviceReference) {
                            serviceReference.notifyAll();
                        }
                    } else {
                        log.debug(NabProxy.TAG, "connect: connection failed");
                    }
                    // The caller's observer gets every result, success or not, after the state
                    // above has been updated.
                    if (iOperationObserver != null) {
                        iOperationObserver.onEnd(operationResult);
                    }
                }
            });
        } catch (NabException e) {
            this.log.debug(TAG, "connect: NabException", e, new Object[0]);
        }
        return false;
    }

    public final NabServiceApi getNabServiceApi() throws NabException {
        try {
            if (this.serviceReference.isMarked()) {
                return this.serviceReference.getReference();
            }
        } catch (Exception e) {
            this.log.debug(TAG, "connect: NabException", e, new Object[0]);
            throw new NabException("Could not connect to NAB Service.");
        }
        connect(null);
        // The deadline is 3000 ms from now and each pass waits only for the time left, so an
        // interrupt at 1 s leads to a 2000 ms wait rather than a fresh 3 s.
        long deadline = System.currentTimeMillis() + 3000;
        synchronized (this.serviceReference) {
            while (true) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
                try {
                    // The mark is checked while holding the monitor, and the callback notifies
                    // under the same monitor, so a connection that completes between this check
                    // and the wait still wakes this thread.
                    if (this.serviceReference.isMarked()) {
                        return this.serviceReference.getReference();
                    }
                } catch (Exception e) {
                    this.log.debug(TAG, "getNabServiceApi: Exception", e, new Object[0]);
                }
                try {
                    this.serviceReference.wait(remaining);
                } catch (InterruptedException e) {
                    this.log.debug(TAG, "getNabServiceApi:InterruptedException", e, new Object[0]);
                }
            }
        }
        // Reached when 3 s pass without a connection.
        throw new NabException("Could not connect to NAB Service.");
    }

    /**
     * This may block for up to 3 s while connecting, and so may getRemoteAccess.
     */
    public final SynchronizationApi getSynchronization() throws NabException {
        return getNabServiceApi().getSynchronization();
    }

    public final RemoteAccessApi getRemoteAccess() throws NabException {
        return getNabServiceApi().getRemoteAccess();
    }

    public final void disconnect() {
        try {
            // Restores the initial null, unmarked pair, which also lets a later connect callback
            // store the API again.
            this.serviceReference.set(null, false);
            if (this.nabServiceApi != null) {
                this.nabServiceApi.disconnect();
            }
        } catch (Exception e) {
            this.log.debug(TAG, "disconnect: Exception", e, new Object[0]);
        }
    }
}
