package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

/**
 * Close button of the connection-lost dialog: the transfer ends with what was received so far (status 201 leads to the summary).
 */
class ClientInProgressActivity$3$1 implements DialogInterface.OnClickListener {
    final ClientInProgressActivity$3 parent;

    ClientInProgressActivity$3$1(ClientInProgressActivity$3 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        this.parent.activity.dialogShowing = false;
        this.parent.activity.onStatusChanged(201);
    }
}
