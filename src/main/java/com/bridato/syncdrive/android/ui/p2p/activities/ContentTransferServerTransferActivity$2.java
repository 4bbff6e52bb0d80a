package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SERVER_CANCELLED_TRANSFER (the new phone cancelled): the screen shows the transfer as
 * cancelled.
 */
class ContentTransferServerTransferActivity$2 extends BroadcastReceiver {
    final ContentTransferServerTransferActivity activity;

    ContentTransferServerTransferActivity$2(ContentTransferServerTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showTransferCancelled();
            }
        });
    }
}
