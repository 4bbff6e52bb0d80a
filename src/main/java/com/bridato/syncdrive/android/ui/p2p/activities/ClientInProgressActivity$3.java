/*
 * Runnable that onTransferLost posts to the UI thread after claiming dialogShowing and starting
 * the asynchronous stop. It shows the connection-lost alert, and cleanUpTransfer runs right after
 * the alert is shown. A retry button appears only when the R.bool.M resource allows retries and no
 * retry has been taken yet; otherwise the alert has a single close button.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;

class ClientInProgressActivity$3 implements Runnable {
    final ClientInProgressActivity activity;

    ClientInProgressActivity$3(ClientInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean retryAllowed = this.activity.getResources().getBoolean(R.bool.M);
        this.activity.mLog.log(ClientInProgressActivity.logTag, "showConnectionLostDialog - TARGET: total_transfer_time=%d(sec),retry_enabled=%b", Long.valueOf((System.currentTimeMillis() - this.activity.startTimeMillis) / 1000), Boolean.valueOf(retryAllowed));
        // Retry is offered only while retryCount is 0 or less, and the retry listener raises it to
        // 1. With M true, the first loss shows retry, message eL and close label eJ, while a later
        // loss gets message eH and the close label fR.
        boolean shouldRetry = retryAllowed && this.activity.retryCount <= 0;
        String title = this.activity.getString(R.string.eI);
        String message = shouldRetry ? this.activity.getString(R.string.eL) : this.activity.getString(R.string.eH);
        ClientInProgressActivity$3$1 closeListener = new ClientInProgressActivity$3$1(this);
        ClientInProgressActivity$3$2 retryListener = shouldRetry ? new ClientInProgressActivity$3$2(this) : null;
        String retryLabel = shouldRetry ? this.activity.getString(R.string.eK) : null;
        String closeLabel;
        if (shouldRetry) {
            closeLabel = this.activity.getString(R.string.eJ);
        } else {
            closeLabel = this.activity.getString(R.string.fR);
        }
        AlertDialogUtil.showAlertDialog(MessageType.INFORMATION, this.activity.mDialogFactory, this.activity, title, message, retryLabel, retryListener, closeLabel, closeListener, null, false);
        this.activity.cleanUpTransfer();
    }
}
