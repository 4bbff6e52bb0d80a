/*
 * Shows progress message bB on the UI thread; startTransfer posts it right before starting the
 * thread that decides how the transfer continues.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

class ClientDynamicInventorySelectionActivity$2 implements Runnable {

    final ClientDynamicInventorySelectionActivity activity;

    ClientDynamicInventorySelectionActivity$2(ClientDynamicInventorySelectionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showProgressMessageRes(R.string.bB);
    }
}
