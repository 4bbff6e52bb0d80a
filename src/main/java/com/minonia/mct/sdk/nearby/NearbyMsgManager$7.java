package com.minonia.mct.sdk.nearby;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed unsubscribe.
 */
class NearbyMsgManager$7 implements OnFailureListener {

    final NearbyMsgManager manager;

    NearbyMsgManager$7(NearbyMsgManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Exception e) {
        manager.log.debug("NearbyMsgManager", "unsubscribe failed: %s", e.toString());
    }
}
