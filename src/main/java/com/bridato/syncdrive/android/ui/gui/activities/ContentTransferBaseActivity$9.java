/*
 * Dialog button listener that cancels the dialog it belongs to. When notifyActivity is true it
 * then calls the activity's onDialogCancelled; when it is false the dialog just closes.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

class ContentTransferBaseActivity$9 implements DialogInterface.OnClickListener {
    final boolean notifyActivity;
    final ContentTransferBaseActivity activity;

    ContentTransferBaseActivity$9(ContentTransferBaseActivity contentTransferBaseActivity, boolean z) {
        this.activity = contentTransferBaseActivity;
        this.notifyActivity = z;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        if (this.notifyActivity) {
            this.activity.onDialogCancelled();
        }
    }
}
