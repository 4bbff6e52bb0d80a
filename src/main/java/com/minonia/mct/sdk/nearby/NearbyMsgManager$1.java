package com.minonia.mct.sdk.nearby;

import java.util.TimerTask;

/**
 * Every 5 seconds: publishes the local message on the activity's UI thread.
 */
class NearbyMsgManager$1 extends TimerTask {

    final NearbyMsgManager manager;

    NearbyMsgManager$1(NearbyMsgManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.activity != null) {
            manager.activity.runOnUiThread(new NearbyMsgManager$1$1(this));
        }
    }
}
