package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

/**
 * OK of the corrupted-transfer dialog: the transfer ends with what was received so far (status 201 leads to the summary).
 */
class ClientInProgressActivity$2$1 implements DialogInterface.OnClickListener {
    final ClientInProgressActivity$2 parent;

    ClientInProgressActivity$2$1(ClientInProgressActivity$2 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        this.parent.activity.dialogShowing = false;
        this.parent.activity.onStatusChanged(201);
    }
}
