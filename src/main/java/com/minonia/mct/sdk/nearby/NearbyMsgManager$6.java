package com.minonia.mct.sdk.nearby;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Logs a successful subscribe.
 */
class NearbyMsgManager$6 implements OnSuccessListener<Void> {

    final NearbyMsgManager manager;

    NearbyMsgManager$6(NearbyMsgManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Void result) {
        manager.log.debug("NearbyMsgManager", "subscribed");
    }
}
