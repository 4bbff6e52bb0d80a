/*
 * Key listener for a dialog that records whether the Back key was used to leave it.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ContentTransferBaseActivity$15 implements DialogInterface.OnKeyListener {
    final ContentTransferBaseActivity activity;

    ContentTransferBaseActivity$15(ContentTransferBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Any key other than code 4 (Back) returns true and is consumed. Back records
        // "back_button" as "true" and returns false, so the dialog still handles it.
        if (keyCode != 4) {
            return true;
        }
        this.activity.mDataCollectionWrapper.getCollection().getAdditional().putValue("back_button", "true");
        return false;
    }
}
