/*
 * Runs on the UI thread, posted by onInventoryRetrieved. It refreshes the transfer controls and
 * writes all adapter items, not only the selectable ones, into the data collection. It then tries
 * to launch through continueTransferAfterContentRetrieved.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.p2p.DataCollectionPopulator;

import java.util.ArrayList;

class ClientDynamicInventorySelectionActivity$4 implements Runnable {

    final ClientDynamicInventorySelectionActivity activity;

    ClientDynamicInventorySelectionActivity$4(ClientDynamicInventorySelectionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideProgress();
        activity.updateTransferControls();
        ArrayList mctSelections = activity.filterSelections(activity.adapter.getAllItems(), activity.sourceOs);
        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "About to populate all items from adapter...");
        new DataCollectionPopulator(activity.mDataCollectionWrapper.getCollection(), mctSelections, activity.mLog).populateAll();
        if (!ClientDynamicInventorySelectionActivity.continueTransferAfterContentRetrieved(activity)) {
            activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "INVENTORY RETRIEVAL Transfer size limit - Cannot continue TRANSFER, PROBABLY NEED TO DESELECT SOMETHING.. WAITING...");
            // Clearing transferStarted leaves the user on this screen to change the selection, and
            // the next press of the button sets it again.
            activity.transferStarted.set(false);
        }
    }
}
