/*
 * Hides the waiting progress once the responder folder has appeared; unless the device was
 * removed, the retrieval thread then posts bA before retrieving.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class ClientDynamicInventorySelectionActivity$6$4 implements Runnable {

    final ClientDynamicInventorySelectionActivity$6 owner;

    ClientDynamicInventorySelectionActivity$6$4(ClientDynamicInventorySelectionActivity$6 clientDynamicInventorySelectionActivity$6) {
        super();
        owner = clientDynamicInventorySelectionActivity$6;
    }

    @Override
    public void run() {
        owner.activity.hideProgress();
    }
}
