package com.minonia.mct.sdk.nearby;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed publish.
 */
class NearbyMsgManager$2 implements OnFailureListener {

    final NearbyMsgManager manager;

    NearbyMsgManager$2(NearbyMsgManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Exception e) {
        manager.log.debug("NearbyMsgManager", "publish failed: %s", e.toString());
    }
}
