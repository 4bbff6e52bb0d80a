package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

/**
 * The close button of the recommendation sheet: dismissing it reports the selection
 * (AbstractTargetTransferInProgressActivity$6).
 */
class AbstractTargetTransferInProgressActivity$4 implements View.OnClickListener {
    final AbstractTargetTransferInProgressActivity activity;

    AbstractTargetTransferInProgressActivity$4(AbstractTargetTransferInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.recommendationSheet != null) {
            this.activity.recommendationSheet.dismiss();
        }
    }
}
