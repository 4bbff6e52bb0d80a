/*
 * Dialog button handler that shows a short "Exiting" toast. It then either closes only this
 * activity or exits the whole application, depending on the flag captured at construction.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.application.SyncDrive;

class ContentTransferBaseActivity$10 implements DialogInterface.OnClickListener {
    final ContentTransferBaseActivity activity;
    final boolean finishOnExit;

    ContentTransferBaseActivity$10(ContentTransferBaseActivity activity, boolean z) {
        this.activity = activity;
        this.finishOnExit = z;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(this.activity.getApplicationContext(), "Exiting", 0).show();
        // When finishOnExit is true, only this activity finishes. When it is false,
        // SyncDrive.exitApplication shuts the application down instead.
        if (this.finishOnExit) {
            this.activity.finish();
        } else {
            SyncDrive.exitApplication(this.activity);
        }
    }
}
