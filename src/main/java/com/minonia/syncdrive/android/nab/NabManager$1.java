package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;

/**
 * Observer of the push token registration done after login: logs the result and disconnects the
 * proxy it used.
 */
class NabManager$1 implements IOperationObserver {
    final NabManager manager;
    final NabProxy proxy;

    NabManager$1(NabManager manager, NabProxy proxy) {
        this.manager = manager;
        this.proxy = proxy;
    }

    @Override
    public void onEnd(OperationResult operationResult) {
        manager.log.debug(NabManager.TAG, "onNewGcmRegistrationId : setPushToken result " + operationResult.getResultCode());
        proxy.disconnect();
    }
}
