package com.minonia.mct.sdk.nearby;

import com.google.android.gms.nearby.messages.PublishCallback;

/**
 * Told when a publication expires.
 */
class NearbyMsgManager$9 extends PublishCallback {

    final NearbyMsgManager manager;

    NearbyMsgManager$9(NearbyMsgManager manager) {
        this.manager = manager;
    }

    @Override
    public void onExpired() {
        manager.log.debug("NearbyMsgManager", "publication expired");
    }
}
