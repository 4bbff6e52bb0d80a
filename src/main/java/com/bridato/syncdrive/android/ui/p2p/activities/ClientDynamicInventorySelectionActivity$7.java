/*
 * Hides progress on the UI thread once handleFullContentRetrieved has found the inventory loaded.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class ClientDynamicInventorySelectionActivity$7 implements Runnable {

    final ClientDynamicInventorySelectionActivity activity;

    ClientDynamicInventorySelectionActivity$7(ClientDynamicInventorySelectionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideProgress();
    }
}
