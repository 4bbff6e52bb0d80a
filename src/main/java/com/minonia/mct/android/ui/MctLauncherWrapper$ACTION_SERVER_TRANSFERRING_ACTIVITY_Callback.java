package com.minonia.mct.android.ui;

import android.content.Intent;

/**
 * Told when the launcher receives com.minonia.p2p.ACTION_SERVER_TRANSFERRING_ACTIVITY.
 */
public interface MctLauncherWrapper$ACTION_SERVER_TRANSFERRING_ACTIVITY_Callback {
    void onReceive(Intent intent);
}
