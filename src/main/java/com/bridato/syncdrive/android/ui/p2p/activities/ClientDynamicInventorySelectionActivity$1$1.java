package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

/**
 * OK on the low-battery OTG warning restarts retrieval through checkEnableTransferButton, which
 * also resets the transfer and retrieval flags.
 */
class ClientDynamicInventorySelectionActivity$1$1 implements DialogInterface.OnClickListener {

    final ClientDynamicInventorySelectionActivity$1 owner;

    ClientDynamicInventorySelectionActivity$1$1(ClientDynamicInventorySelectionActivity$1 clientDynamicInventorySelectionActivity$1) {
        super();
        owner = clientDynamicInventorySelectionActivity$1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "ActivityTracer : OTG_PAIRING BATTERY LOW WARNING status: OK Clicked");
        owner.activity.checkEnableTransferButton();
    }
}
