/*
 * Negative button of the dialog from onTransferCompleted, which leaves the transfer running. It
 * records error code 295 and the current calculatedEta with status "success", turns ETA updates
 * back on, and cancels only the dialog.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

class ClientInProgressActivity$6 implements DialogInterface.OnClickListener {
    final ClientInProgressActivity activity;

    ClientInProgressActivity$6(ClientInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.mLog.log(ClientInProgressActivity.logTag, "StopTransfer Alert Dialog : selected : Resume Transfer");
        this.activity.mDataCollectionWrapper.getCollection().getErrors().recordError(295);
        ClientInProgressActivity.recordNewTransferEta(this.activity, "success", this.activity.calculatedEta);
        ClientInProgressActivity.enableEtaUpdates(this.activity, true);
        dialog.cancel();
    }
}
