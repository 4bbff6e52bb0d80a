package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Dialog;

/**
 * Closes the app-recommendation notice when its time is up.
 */
class ClientInProgressActivity$8 implements Runnable {
    final ClientInProgressActivity activity;
    final Dialog dialog;

    ClientInProgressActivity$8(ClientInProgressActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
