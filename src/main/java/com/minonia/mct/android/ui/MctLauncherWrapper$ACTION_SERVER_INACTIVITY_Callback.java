package com.minonia.mct.android.ui;

import android.content.Intent;

/**
 * Told when the launcher receives com.minonia.p2p.ACTION_SERVER_INACTIVITY.
 */
public interface MctLauncherWrapper$ACTION_SERVER_INACTIVITY_Callback {
    void onReceive(Intent intent);
}
