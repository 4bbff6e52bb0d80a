package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the transfer service's progress broadcasts and hands each one to the screen's progress
 * handler.
 */
class AbstractTransferInProgressActivity$2 extends BroadcastReceiver {
    final AbstractTransferInProgressActivity activity;

    AbstractTransferInProgressActivity$2(AbstractTransferInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("progress")) {
            this.activity.postProgress(intent);
        }
    }
}
