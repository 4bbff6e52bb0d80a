package com.minonia.mct.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.minonia.p2p.ACTION_SERVER_CANCELLED_ACTIVITY and hands it to the wrapper's callback, if one is set.
 */
class MctLauncherWrapper$4 extends BroadcastReceiver {
    final MctLauncherWrapper wrapper;

    MctLauncherWrapper$4(MctLauncherWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MctLauncherWrapper.log.debug("MctLauncherWrapper", "received %s", intent.getAction());
        if (wrapper.cancelledActivityCallback != null) {
            wrapper.cancelledActivityCallback.onReceive(intent);
        }
    }
}
