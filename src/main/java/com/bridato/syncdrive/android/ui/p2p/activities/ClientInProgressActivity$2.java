/*
 * Runnable that onCorruptedError posts to the UI thread once dialogShowing has been claimed. It
 * shows an information alert with one button, labelled by R.string.fR and bound to a
 * ClientInProgressActivity$2$1 listener holding this runnable.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;

class ClientInProgressActivity$2 implements Runnable {
    final ClientInProgressActivity activity;

    ClientInProgressActivity$2(ClientInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Elapsed seconds come from integer division of the milliseconds since startTimeMillis,
        // which setupViews sets; for example, 125,900 ms since the start logs 125.
        this.activity.mLog.log(ClientInProgressActivity.logTag, "showCorruptedTransferDialog - TARGET: total_transfer_time=%d(sec)", Long.valueOf((System.currentTimeMillis() - this.activity.startTimeMillis) / 1000));
        String title = this.activity.getString(R.string.eO);
        String message = this.activity.getString(R.string.eN);
        this.activity.getSharedPreferences("GeneralPref", 0).getBoolean("warning_displayed", false);
        ClientInProgressActivity$2$1 okListener = new ClientInProgressActivity$2$1(this);
        MessageType messageType = MessageType.INFORMATION;
        DialogFactory dialogFactory = this.activity.mDialogFactory;
        AlertDialogUtil.showAlertDialog(messageType, dialogFactory, this.activity, title, message, null, null, this.activity.getString(R.string.fR), okListener, null, false);
    }
}
