/*
 * OK listener of the media warning shown after a successful iOS OTG retrieval with exit code -188:
 * after logging, it carries on with handleFullContentRetrieved, so the warning only delays the
 * content instead of ending it.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

class ClientDynamicInventorySelectionActivity$5$1 implements DialogInterface.OnClickListener {

    final ClientDynamicInventorySelectionActivity$5 owner;

    ClientDynamicInventorySelectionActivity$5$1(ClientDynamicInventorySelectionActivity$5 clientDynamicInventorySelectionActivity$5) {
        super();
        owner = clientDynamicInventorySelectionActivity$5;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "ActivityTracer : OTG_PAIRING MEDIA ENCRYPTED WARNING status: OK Clicked");
        ClientDynamicInventorySelectionActivity.handleFullContentRetrieved(owner.activity);
    }
}
