package com.minonia.syncdrive.android.nab.vox;

import com.minonia.syncdrive.android.nab.api.OperationResult;

/**
 * The observers an SDK operation of a BSDKAccessImpl registers; release() takes them off, and
 * finish() hands the operation's result to the owner's observer.
 */
public abstract class BSDKAccessImpl$CoreServiceListener {

    final BSDKAccessImpl access;

    public BSDKAccessImpl$CoreServiceListener(BSDKAccessImpl access) {
        this.access = access;
    }

    /** Takes the observers off the SDK. */
    public abstract void unregisterObservers();

    public void release() {
        unregisterObservers();
    }

    protected void finish(OperationResult result) {
        access.notifyObserver(result);
    }
}
