package com.minonia.mct.sdk.nearby;

import com.google.android.gms.nearby.messages.SubscribeCallback;

/**
 * Told when the subscription expires.
 */
class NearbyMsgManager$10 extends SubscribeCallback {

    final NearbyMsgManager manager;

    NearbyMsgManager$10(NearbyMsgManager manager) {
        this.manager = manager;
    }

    @Override
    public void onExpired() {
        manager.log.debug("NearbyMsgManager", "subscription expired");
    }
}
