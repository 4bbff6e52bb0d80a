package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

/**
 * Cancel button of the message-restore estimate: the restore is cancelled off the UI thread.
 */
class ClientTransferStoppedSummaryActivity$1$2 implements DialogInterface.OnClickListener {
    final ClientTransferStoppedSummaryActivity$1 dialogTask;

    ClientTransferStoppedSummaryActivity$1$2(ClientTransferStoppedSummaryActivity$1 dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new Thread(new ClientTransferStoppedSummaryActivity$1$2$1(this)).start();
    }
}
