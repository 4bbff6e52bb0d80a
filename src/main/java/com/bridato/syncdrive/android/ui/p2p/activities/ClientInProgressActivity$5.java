/*
 * Positive button of the dialog from onTransferCompleted. It turns off ETA updates, records
 * calculatedEta with status "partial_success", and ends the transfer with code 225.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

class ClientInProgressActivity$5 implements DialogInterface.OnClickListener {
    final ClientInProgressActivity activity;

    ClientInProgressActivity$5(ClientInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.mLog.log(ClientInProgressActivity.logTag, "StopTransfer Alert Dialog : selected : I Have What I Want");
        ClientInProgressActivity.disableEtaUpdatesOnPartialSuccess(this.activity, false);
        ClientInProgressActivity.recordNewTransferEta(this.activity, "partial_success", this.activity.calculatedEta);
        // cancelAsPartialSuccess always hands 225 to cancelTransfer, so the argument given here
        // does not change the code used.
        ClientInProgressActivity.cancelAsPartialSuccess(this.activity, 225);
    }
}
