/*
 * Runs on its own thread, started by CancelRestoreActivity.onClick, to stop the transfer server
 * through the activity's remote transferService; it does nothing while that service is null.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.RemoteException;

class CancelRestoreActivity$1 implements Runnable {

    final CancelRestoreActivity activity;

    CancelRestoreActivity$1(CancelRestoreActivity cancelrestoreactivity) {
        this.activity = cancelrestoreactivity;
    }

    @Override
    public void run() {

        if (activity.transferService != null) {
            try {
                // Stop the transfer server
                activity.transferService.stopServer();
            } catch (RemoteException e1) {
                // A RemoteException is only logged; no retry or user message follows.
                activity.mLog.e("CancelRestoreActivity", "Error transferService.stopServer()", e1);
            }
        }

    }
}
