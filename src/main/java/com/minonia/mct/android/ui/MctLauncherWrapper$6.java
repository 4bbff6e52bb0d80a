package com.minonia.mct.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.minonia.p2p.ACTION_SERVER_INACTIVITY and hands it to the wrapper's callback, if one is set.
 */
class MctLauncherWrapper$6 extends BroadcastReceiver {
    final MctLauncherWrapper wrapper;

    MctLauncherWrapper$6(MctLauncherWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MctLauncherWrapper.log.debug("MctLauncherWrapper", "received %s", intent.getAction());
        if (wrapper.inactivityCallback != null) {
            wrapper.inactivityCallback.onReceive(intent);
        }
    }
}
