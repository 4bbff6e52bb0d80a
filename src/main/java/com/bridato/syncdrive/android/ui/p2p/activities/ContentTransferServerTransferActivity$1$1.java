/*
 * Handles the source inactivity timeout for the non-OTG source screen. After logging, it shows the
 * completed state if transferComplete is set; otherwise it reports the transfer as lost, unless a
 * warning is already showing.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class ContentTransferServerTransferActivity$1$1 implements Runnable {
    final ContentTransferServerTransferActivity$1 receiver;

    ContentTransferServerTransferActivity$1$1(ContentTransferServerTransferActivity$1 receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.mLog.d("ContentTransferServerTransferActivity",
                "Source Inactivity timeout being broadcasted!");
        if (receiver.activity.transferComplete) {
            ContentTransferServerTransferActivity.showCompletedState(receiver.activity, true);
        } else if (!receiver.activity.isWarningShown()) {
            receiver.activity.onTransferLost();
        }
    }
}
