/*
 * Shows the progress message just before the transfer launches, chosen by mode: bM in iOS OTG
 * mode, bL otherwise; continueTransferAfterContentRetrieved posts it.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

class ClientDynamicInventorySelectionActivity$10 implements Runnable {

    final ClientDynamicInventorySelectionActivity activity;

    ClientDynamicInventorySelectionActivity$10(ClientDynamicInventorySelectionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showProgressMessageRes(activity.isIosOtgModeActive() ? R.string.bM : R.string.bL);
    }
}
