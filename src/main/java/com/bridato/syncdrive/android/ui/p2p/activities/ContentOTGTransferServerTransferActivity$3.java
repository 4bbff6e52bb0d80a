package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives otg.SERVER_START_TRANSFER (sent when the USB transfer starts) and starts the transfer
 * visuals on the UI thread.
 */
class ContentOTGTransferServerTransferActivity$3 extends BroadcastReceiver {
    final ContentOTGTransferServerTransferActivity activity;

    ContentOTGTransferServerTransferActivity$3(ContentOTGTransferServerTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.runOnUiThread(new ContentOTGTransferServerTransferActivity$3$1(this));
    }
}
