/*
 * Positive button of the location prompt that sends the user to the system location settings. It
 * marks that another screen was opened and tracks the "enable" choice.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;
import android.content.Intent;

class ContentTransferBaseActivity$20 implements DialogInterface.OnClickListener {
    final ContentTransferBaseActivity activity;

    ContentTransferBaseActivity$20(ContentTransferBaseActivity contentTransferBaseActivity) {
        this.activity = contentTransferBaseActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.openedOtherScreen = true;
        this.activity.trackEvent("LocationPopup", "enable");
        dialog.dismiss();
        // Dismisses first, then starts the settings screen for a result. The result returns to the
        // activity's onActivityResult with request code 8.
        this.activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 8);
    }
}
