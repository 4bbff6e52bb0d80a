/*
 * Dialog button handler. Whichever button it is attached to, it cancels the dialog first and then
 * starts the transfer through handleTransfer.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

class AbstractSelectDynamicContentActivity$15 implements DialogInterface.OnClickListener {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$15(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.handleTransfer();
    }
}
