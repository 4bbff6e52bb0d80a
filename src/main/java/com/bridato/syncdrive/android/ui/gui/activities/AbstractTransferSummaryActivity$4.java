package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/**
 * The summary error dialog's OK: closes the dialog; the summary stays.
 */
class AbstractTransferSummaryActivity$4 implements DialogInterface.OnClickListener {
    final AbstractTransferSummaryActivity activity;

    AbstractTransferSummaryActivity$4(AbstractTransferSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
