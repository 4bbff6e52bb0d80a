/*
 * Shows on the UI thread the non-cancelable warning for iOS OTG exit code -188 after a successful
 * retrieval, with button text fR; nothing continues until the user presses OK, whose listener is
 * the nested class.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

class ClientDynamicInventorySelectionActivity$5 implements Runnable {

    final ClientDynamicInventorySelectionActivity activity;

    final String title;

    final String message;

    ClientDynamicInventorySelectionActivity$5(ClientDynamicInventorySelectionActivity activity, String title, String message) {
        super();
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "showMediaEncryptedIosOtg - TARGET");
        DialogDetails details = new DialogDetails(activity, DialogDetails.MessageType.INFORMATION, title, message, activity.getString(R.string.fR), null);
        details.setCancelable(false);
        details.setPositiveListener(new ClientDynamicInventorySelectionActivity$5$1(this));
        // Resets the static pendingDialogId before the dialog is shown; the argument and the
        // returned null are not used.
        ClientDynamicInventorySelectionActivity.clearPendingDialog(null);
        DialogFactory.createDialog(details).show();
    }
}
