package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

/**
 * The cancel button: stops the transfer the user gave up on (status 205).
 */
class AbstractTargetTransferInProgressActivity$1 implements View.OnClickListener {
    final AbstractTargetTransferInProgressActivity activity;

    AbstractTargetTransferInProgressActivity$1(AbstractTargetTransferInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.cancelTransfer(205);
    }
}
