/*
 * Button listener for the OTG-disconnect alert that tells the activity the user acknowledged it,
 * reaching the activity through its parent runnable.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

class ContentTransferBaseActivity$1$1 implements DialogInterface.OnClickListener {
    final ContentTransferBaseActivity$1 parent;

    ContentTransferBaseActivity$1$1(ContentTransferBaseActivity$1 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.parent.activity.onOtgDisconnectAcknowledged();
    }
}
