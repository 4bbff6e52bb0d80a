/*
 * Builds and shows an information dialog that estimates how many minutes of message restore
 * remain, with one listener for each button. The activity posts this to the UI thread when Next is
 * pressed after a user cancel.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;

class ClientTransferStoppedSummaryActivity$1 implements Runnable {
    final ClientTransferStoppedSummaryActivity activity;

    ClientTransferStoppedSummaryActivity$1(ClientTransferStoppedSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String sInfo = activity.getString(R.string.fN);

        // A missing counter reads as -1. Like zero, it adds nothing to the restored sum.
        long smsCount = activity.restorePreferences.getLong(activity.smsCountKey, -1);
        long mmsCount = activity.restorePreferences.getLong(activity.mmsCountKey, -1);
        long totalRestoredThusFar = ((smsCount <= 0) ? 0 : smsCount) + ((mmsCount <= 0) ? 0 : mmsCount);
        // Integer division by 600 turns the remaining message count into minutes. With 2000
        // transferred, 500 SMS and no MMS key, (2000 - 500) / 600 = 2.
        long minLeft = (activity.totalMessagesTransferred - totalRestoredThusFar) / 600;
        // A zero or negative estimate becomes 1. So fewer than 600 remaining, or more restored
        // than transferred, still shows one minute.
        if (minLeft <= 0) {
            minLeft = 1;
        }
        // The first unit string is used when the estimate is 1, and the second one otherwise.
        String sMin = String.valueOf(minLeft) + ((minLeft <= 1) ? activity.getResources()
                .getString(R.string.ev) :
                activity.getResources().getString(R.string.ew));

        String sInf = activity.getString(R.string.gB, sMin);
        ClientTransferStoppedSummaryActivity$1$1 confirmationListener = new ClientTransferStoppedSummaryActivity$1$1(this);
        ClientTransferStoppedSummaryActivity$1$2 cancelListener = new ClientTransferStoppedSummaryActivity$1$2(this);

        String negButtonStr = activity.getString(R.string.eG);
        String posButtonStr = activity.getString(R.string.eM);
        // By argument order, the confirmation listener goes with the positive label and the cancel
        // listener with the negative label.
        DialogDetails dialogDetails = new DialogDetails(activity,
                DialogDetails.MessageType.INFORMATION, sInfo, sInf,
                posButtonStr, confirmationListener,
                negButtonStr, cancelListener);
        // The dialog is marked not cancelable, so it is left through its button listeners.
        dialogDetails.setCancelable(false);
        dialogDetails.setAutoDismiss(true);
        AlertDialogUtil.showDialog(dialogDetails, activity.mDialogFactory);
    }
}
