package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ACTION_SERVER_INACTIVITY (the new phone stopped asking) and handles it on the UI thread.
 */
class ContentTransferServerTransferActivity$1 extends BroadcastReceiver {
    final ContentTransferServerTransferActivity activity;

    ContentTransferServerTransferActivity$1(ContentTransferServerTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.runOnUiThread(new ContentTransferServerTransferActivity$1$1(this));
    }
}
