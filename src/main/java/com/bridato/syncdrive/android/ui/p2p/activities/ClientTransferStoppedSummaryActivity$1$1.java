package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

/**
 * Confirm button of the message-restore estimate: the restore goes on and the dialog closes.
 */
class ClientTransferStoppedSummaryActivity$1$1 implements DialogInterface.OnClickListener {
    final ClientTransferStoppedSummaryActivity$1 dialogTask;

    ClientTransferStoppedSummaryActivity$1$1(ClientTransferStoppedSummaryActivity$1 dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
