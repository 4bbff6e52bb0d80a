package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;

/** Observer of the connection to the NAB service: wakes the waiting tryToConnect. */
class NabManager$7 implements IOperationObserver {
    final NabManager manager;
    /** Set under the lock before the notify, so a tryToConnect that comes to wait later sees it. */
    boolean done;

    NabManager$7(NabManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEnd(OperationResult operationResult) {
        manager.log.debug(NabManager.TAG, "connect result " + operationResult.getResultCode());
        synchronized (this) {
            done = true;
            notifyAll();
        }
    }
}
