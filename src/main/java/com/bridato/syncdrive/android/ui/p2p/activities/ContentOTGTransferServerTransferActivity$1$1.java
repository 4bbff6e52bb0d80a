/*
 * Handles the source inactivity timeout for the OTG source screen. After logging it, the screen
 * ends as complete if transferStopped is set, and as a lost transfer otherwise.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class ContentOTGTransferServerTransferActivity$1$1 implements Runnable {
    final ContentOTGTransferServerTransferActivity$1 receiver;

    ContentOTGTransferServerTransferActivity$1$1(ContentOTGTransferServerTransferActivity$1 receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.mLog.d("ContentOTGTransferServerTransferActivity",
                "Source Inactivity timeout being broadcasted!");
        // A stop that was already recorded turns the timeout into success rather than a lost
        // connection.
        if (receiver.activity.transferStopped) {
            ContentOTGTransferServerTransferActivity.showTransferComplete(receiver.activity, true);
        } else {
            receiver.activity.onTransferLost();
        }
    }
}
