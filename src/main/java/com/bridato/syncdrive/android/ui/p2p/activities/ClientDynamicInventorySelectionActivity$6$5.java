/*
 * Shows progress message bA on the UI thread just before startRetrievalSession, once the removal
 * checks and any responder folder wait have passed.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

class ClientDynamicInventorySelectionActivity$6$5 implements Runnable {

    final ClientDynamicInventorySelectionActivity$6 owner;

    ClientDynamicInventorySelectionActivity$6$5(ClientDynamicInventorySelectionActivity$6 clientDynamicInventorySelectionActivity$6) {
        super();
        owner = clientDynamicInventorySelectionActivity$6;
    }

    @Override
    public void run() {
        owner.activity.showProgressMessageRes(R.string.bA);
    }
}
