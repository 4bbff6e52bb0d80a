/*
 * Shows a non-cancelable information dialog from the title and message fields, with button text fR
 * and the nested class as its OK listener.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

class ClientDynamicInventorySelectionActivity$1 implements Runnable {

    String title;
    String message;
    /**
     * The three fields are not set by the constructor, so they must be assigned before run; a null
     * activity fails at the first log call.
     */
    ClientDynamicInventorySelectionActivity activity;

    ClientDynamicInventorySelectionActivity$1() {
        super();
    }

    @Override
    public void run() {
        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "showLowBatteryMessageOtg - TARGET");
        DialogDetails details = new DialogDetails(activity, DialogDetails.MessageType.INFORMATION, title, message, activity.getString(R.string.fR), null);
        details.setCancelable(false);
        details.setPositiveListener(new ClientDynamicInventorySelectionActivity$1$1(this));
        
        DialogFactory.createDialog(details).show();
    }
}
