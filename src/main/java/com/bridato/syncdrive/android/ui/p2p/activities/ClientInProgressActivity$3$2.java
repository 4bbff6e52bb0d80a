/*
 * Retry button of the connection-lost dialog built in ClientInProgressActivity$3. Raising
 * retryCount stops that dialog from offering retry again. Clearing dialogShowing lets the next
 * loss, corruption or disconnect event show its dialog.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;
import android.os.RemoteException;

class ClientInProgressActivity$3$2 implements DialogInterface.OnClickListener {
    final ClientInProgressActivity$3 parent;

    ClientInProgressActivity$3$2(ClientInProgressActivity$3 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
        this.parent.activity.retryCount = this.parent.activity.retryCount + 1;
        ClientInProgressActivity.recordTransferEnd(this.parent.activity, "retry");
        this.parent.activity.dialogShowing = false;
        try {
            if (this.parent.activity.transferService != null) {
                // The command is sent only while the service reference is set, and resumeTransfer
                // runs either way. A RemoteException from either call sends the activity through
                // onStatusChanged with 201.
                this.parent.activity.transferService.sendCommand(1, 0);
            }
            this.parent.activity.resumeTransfer();
        } catch (RemoteException e) {
            this.parent.activity.mLog.logThrowable(ClientInProgressActivity.logTag, "ERROR, unable to retry... out if here", e, new Object[0]);
            this.parent.activity.onStatusChanged(201);
        }
    }
}
