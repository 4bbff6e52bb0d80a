package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * When the app-recommendation notice is closed by the user, its timed close is dropped.
 */
class ClientInProgressActivity$9 implements DialogInterface.OnDismissListener {
    final ClientInProgressActivity activity;
    final Handler handler;
    final Runnable closer;

    ClientInProgressActivity$9(ClientInProgressActivity activity, Handler handler, Runnable closer) {
        this.activity = activity;
        this.handler = handler;
        this.closer = closer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.removeCallbacks(closer);
    }
}
