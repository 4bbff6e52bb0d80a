/*
 * Button listener for the multi-user warning dialog. When restartApp is true it restarts the whole
 * application through the application context. Otherwise it only finishes the activity that owns
 * the dialog.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.ui.application.SyncDrive;

class RootActivity$3 implements DialogInterface.OnClickListener {
    final boolean restartApp;
    final RootActivity activity;

    RootActivity$3(RootActivity rootActivity, boolean z) {
        this.activity = rootActivity;
        this.restartApp = z;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.restartApp) {
            // The application context is used because the restart outlives this activity.
            SyncDrive.restartApplication(this.activity.getApplicationContext());
        } else {
            this.activity.finish();
        }
    }
}
