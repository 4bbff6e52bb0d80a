package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ACTION_SERVER_INACTIVITY and handles it on the UI thread.
 */
class ContentOTGTransferServerTransferActivity$1 extends BroadcastReceiver {
    final ContentOTGTransferServerTransferActivity activity;

    ContentOTGTransferServerTransferActivity$1(ContentOTGTransferServerTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.runOnUiThread(new ContentOTGTransferServerTransferActivity$1$1(this));
    }
}
