/*
 * Neutral button of the dialog from onTransferCompleted. It turns off ETA updates, records the
 * current calculatedEta with status "cancel", and cancels the transfer with stop code 205.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

class ClientInProgressActivity$4 implements DialogInterface.OnClickListener {
    final ClientInProgressActivity activity;

    ClientInProgressActivity$4(ClientInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.mLog.log(ClientInProgressActivity.logTag, "StopTransfer Alert Dialog : selected : Stop Transfer");
        ClientInProgressActivity.disableEtaUpdatesOnStop(this.activity, false);
        ClientInProgressActivity.recordNewTransferEta(this.activity, "cancel", this.activity.calculatedEta);
        // cancelAsStopped hands 205 to cancelTransfer itself, whatever its second argument holds.
        ClientInProgressActivity.cancelAsStopped(this.activity, 205);
    }
}
