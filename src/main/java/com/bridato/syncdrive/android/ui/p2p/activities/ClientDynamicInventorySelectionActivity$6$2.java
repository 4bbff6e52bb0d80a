/*
 * Shows a progress text from the format bu with deviceName as its argument, posted only when no
 * responder folder exists yet and the thread is about to wait for one.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

class ClientDynamicInventorySelectionActivity$6$2 implements Runnable {

    final ClientDynamicInventorySelectionActivity$6 owner;

    ClientDynamicInventorySelectionActivity$6$2(ClientDynamicInventorySelectionActivity$6 clientDynamicInventorySelectionActivity$6) {
        super();
        owner = clientDynamicInventorySelectionActivity$6;
    }

    @Override
    public void run() {
        owner.activity.showOrUpdateProgress(owner.activity.getString(R.string.bu, new Object[] {
            owner.activity.deviceName
        }));
    }
}
