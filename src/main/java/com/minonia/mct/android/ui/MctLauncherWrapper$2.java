package com.minonia.mct.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.minonia.p2p.ACTION_SERVER_TRANSFERRING_ACTIVITY and hands it to the wrapper's callback, if one is set.
 */
class MctLauncherWrapper$2 extends BroadcastReceiver {
    final MctLauncherWrapper wrapper;

    MctLauncherWrapper$2(MctLauncherWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MctLauncherWrapper.log.debug("MctLauncherWrapper", "received %s", intent.getAction());
        if (wrapper.transferringActivityCallback != null) {
            wrapper.transferringActivityCallback.onReceive(intent);
        }
    }
}
