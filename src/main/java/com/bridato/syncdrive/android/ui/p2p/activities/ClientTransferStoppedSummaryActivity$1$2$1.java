/*
 * Runs the cancel path of the stopped-transfer flow. When the activity reached through the parent
 * listener has a transfer service, it asks that service to cancel the restore, resets the default
 * messaging app and opens the exit screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.p2p.activities.util.ActivityHelper;

import android.os.RemoteException;

class ClientTransferStoppedSummaryActivity$1$2$1 implements Runnable {
    final ClientTransferStoppedSummaryActivity$1$2 parent;

    ClientTransferStoppedSummaryActivity$1$2$1(ClientTransferStoppedSummaryActivity$1$2 o) {
        parent = o;
    }

    @Override
    public void run() {
        try {
            if (parent.dialogTask.activity.transferService != null) {
                parent.dialogTask.activity.mLog.d(ClientTransferStoppedSummaryActivity.TAG,
                        "Sending cancelMessageRestore");
                // A RemoteException here skips both the reset and the exit launch; it is only
                // logged, so the user stays on the summary screen.
                parent.dialogTask.activity.transferService.cancelRestore(1);
                parent.dialogTask.activity.resetDefaultSmsApp();
                ActivityHelper.launchActivity(parent.dialogTask.activity, ClientExitActivity.class);
            }
        } catch (RemoteException re) {
            parent.dialogTask.activity.mLog.d(ClientTransferStoppedSummaryActivity.TAG,
                    "Exception in cancelTransfer");
        }
    }
}
