package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;

/**
 * Observer of the login: the manager is authenticated when the result code is 0; wakes the waiting
 * doAuth and tells the auth listeners.
 */
class NabManager$3 implements IOperationObserver {
    final NabManager manager;
    /** Set under the lock before the notify, so a doAuth that comes to wait later sees it. */
    boolean done;

    NabManager$3(NabManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEnd(OperationResult operationResult) {
        manager.log.debug(NabManager.TAG, "login result " + operationResult.getResultCode());
        manager.authenticated = operationResult.getResultCode() == 0;
        synchronized (this) {
            done = true;
            notifyAll();
        }
        manager.notifyAuthListener(operationResult);
    }
}
