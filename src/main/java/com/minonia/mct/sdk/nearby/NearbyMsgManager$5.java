package com.minonia.mct.sdk.nearby;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed subscribe.
 */
class NearbyMsgManager$5 implements OnFailureListener {

    final NearbyMsgManager manager;

    NearbyMsgManager$5(NearbyMsgManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Exception e) {
        manager.log.debug("NearbyMsgManager", "subscribe failed: %s", e.toString());
    }
}
