/*
 * Listens to an SdkAccess object and reports a connection failure to a single waiting observer.
 * The constructor registers this instance with SdkAccess. disconnect removes that registration and
 * releases the core service listener. onConnectionFailed sends result code 3 through
 * notifyObserver.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

public class BSDKAccessImpl implements SdkAccess.SdkListener {
    /** Class Tag ; used for log. */
    private static final String TAG = "Nab" + BSDKAccessImpl.class.getSimpleName();

    protected boolean connected = false;

    protected Object lock = new Object();

    protected Context context = null;

    protected Log log = null;

    protected SdkAccess sdkAccess = null;

    protected BSDKAccessImpl$CoreServiceListener coreServiceListener;

    protected IOperationObserver observer;

    public BSDKAccessImpl(final Context applicationContext, final Log l, final SdkAccess svoxSdkAccess) {
        super();
        coreServiceListener = null;
        context = applicationContext;
        log = l;
        sdkAccess = svoxSdkAccess;
        // This instance stays registered as a listener until disconnect is called.
        sdkAccess.addListener(this);
    }

    public void disconnect() {
        log.info(TAG, "disconnect");
        sdkAccess.removeListener(this);
        if (coreServiceListener != null) {
            coreServiceListener.release();
            coreServiceListener = null;
        }
    }

    @Override
    public final void onConnectionFailed() {
        OperationResult operationResult = new OperationResult();
        operationResult.setResultCode(3);
        notifyObserver(operationResult);
    }

    /**
     * Synchronized on this instance. It delivers the result once and then clears the observer, so
     * later notifications are dropped until a new observer is set.
     */
    protected final synchronized void notifyObserver(final OperationResult anOperationResult) {
        if (observer != null) {
            observer.onEnd(anOperationResult);
            observer = null;
        }
    }
}
