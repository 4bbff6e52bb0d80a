package com.minonia.mct.sdk.nearby;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Logs a successful unsubscribe.
 */
class NearbyMsgManager$8 implements OnSuccessListener<Void> {

    final NearbyMsgManager manager;

    NearbyMsgManager$8(NearbyMsgManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Void result) {
        manager.log.debug("NearbyMsgManager", "unsubscribed");
    }
}
