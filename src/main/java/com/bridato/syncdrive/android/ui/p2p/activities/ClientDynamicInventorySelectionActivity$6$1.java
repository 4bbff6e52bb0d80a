/*
 * Shows progress message bt on the UI thread as soon as the Android OTG path starts, before the
 * responder folder is looked up.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

class ClientDynamicInventorySelectionActivity$6$1 implements Runnable {

    final ClientDynamicInventorySelectionActivity$6 owner;

    ClientDynamicInventorySelectionActivity$6$1(ClientDynamicInventorySelectionActivity$6 clientDynamicInventorySelectionActivity$6) {
        super();
        owner = clientDynamicInventorySelectionActivity$6;
    }

    @Override
    public void run() {
        owner.activity.showProgressMessageRes(R.string.bt);
    }
}
