/*
 * handleFullContentRetrieved can run on the retrieval thread, so updateTransferControls is posted
 * to the UI thread here rather than called directly.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Refreshes the list after loadAdapterFinal(true) has rebuilt the adapter.
 */
class ClientDynamicInventorySelectionActivity$8 implements Runnable {

    final ClientDynamicInventorySelectionActivity activity;

    ClientDynamicInventorySelectionActivity$8(ClientDynamicInventorySelectionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateTransferControls();
    }
}
