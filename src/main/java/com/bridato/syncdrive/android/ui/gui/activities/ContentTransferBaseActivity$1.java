/*
 * Shows a warning alert that the OTG device disconnected, with a single button whose click calls
 * onOtgDisconnectAcknowledged. It then informs the activity of the disconnect. The two title and
 * message texts and the button label come from string resources of the activity.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;

class ContentTransferBaseActivity$1 implements Runnable {
    final ContentTransferBaseActivity activity;

    ContentTransferBaseActivity$1(ContentTransferBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mLog.log(ContentTransferBaseActivity.LOG_TAG, "showOTGDeviceDisconnected - TARGET");
        String subTitle = this.activity.getString(R.string.bg);
        String message = this.activity.getString(R.string.eg);
        DialogInterface.OnClickListener onClicklistener = new ContentTransferBaseActivity$1$1(this);
        DialogDetails.MessageType messageType = DialogDetails.MessageType.WARNING;
        DialogFactory dialogFactory = this.activity.mDialogFactory;
        ContentTransferBaseActivity contentTransferBaseActivity = this.activity;
        // The button's click listener is the nested class that forwards to
        // onOtgDisconnectAcknowledged. The final false is passed through to AlertDialogUtil
        // unchanged.
        AlertDialogUtil.showAlertDialog(messageType, dialogFactory, contentTransferBaseActivity, subTitle, message, null, null, contentTransferBaseActivity.getString(R.string.fR), onClicklistener, null, false);
        // Called right after the alert is requested, without waiting for the user's click.
        // Disconnect handling therefore does not depend on the acknowledgment.
        this.activity.onOtgDeviceDisconnected();
    }
}
