/*
 * Runs on the thread started by startTransfer and decides what a transfer button press leads to.
 * It stores the filtered selectable items in activity.selections. It then continues to
 * onInventoryRetrieved when inventoryReady or inventoryLoaded is set, tells the OTG source to stop
 * scanning, or asks for the selected categories through requestUserInventory; the checks are made
 * in that order.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.minonia.mct.sdk.otg.OTGManager;

import java.util.ArrayList;

class ClientDynamicInventorySelectionActivity$3 implements Runnable {

    final ClientDynamicInventorySelectionActivity activity;

    ClientDynamicInventorySelectionActivity$3(ClientDynamicInventorySelectionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList selections = activity.filterSelections(activity.adapter.getSelectableItems(), activity.sourceOs);
        activity.selections = selections;
        if (ClientDynamicInventorySelectionActivity.inventoryReady) {
            activity.onInventoryRetrieved();
        } else if (activity.inventoryLoaded.get()) {
            activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "have full content and transfer button is hit - launch transfer");
            activity.onInventoryRetrieved();
        } else if (activity.isOtgModeActive()) {
            activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "transfer button is hit, but no content yet - OTG mode so take what we have a and tell source to stop scanning");
            OTGManager mgr = OTGManager.getInstance(activity.getApplicationContext(), activity.mLog, null);
            if (null != mgr) {
                mgr.stopScanning();
            }
        } else {
            activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "transfer button is hit, but no content yet - tell which categories we need");
            activity.requestUserInventory(selections);
        }
        // Written as 1 on every path; handleFullContentRetrieved writes 0.
        activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("content_selection", 1);
    }
}
