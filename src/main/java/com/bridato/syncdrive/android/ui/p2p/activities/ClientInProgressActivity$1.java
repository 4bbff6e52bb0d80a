/*
 * Runnable that onOtgDeviceDisconnected posts to the UI thread after claiming dialogShowing, so
 * only one such dialog is queued at a time. It logs the event and shows a warning alert whose
 * single button, labelled by R.string.fR, is wired to a ClientInProgressActivity$1$1 listener
 * holding this runnable.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;

class ClientInProgressActivity$1 implements Runnable {
    final ClientInProgressActivity activity;

    ClientInProgressActivity$1(ClientInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mLog.log(ClientInProgressActivity.logTag, "showOTGDeviceDisconnected - TARGET");
        String title = this.activity.getString(R.string.bg);
        String message = this.activity.getString(R.string.eg);
        ClientInProgressActivity$1$1 okListener = new ClientInProgressActivity$1$1(this);
        MessageType messageType = MessageType.WARNING;
        DialogFactory dialogFactory = this.activity.mDialogFactory;
        // The two nulls after the message leave out the second label and listener pair, so the
        // alert offers one button.
        AlertDialogUtil.showAlertDialog(messageType, dialogFactory, this.activity, title, message, null, null, this.activity.getString(R.string.fR), okListener, null, false);
    }
}
