package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

/**
 * The recommendation banner: opens the sheet with the recommended apps again.
 */
class AbstractTargetTransferInProgressActivity$5 implements View.OnClickListener {
    final AbstractTargetTransferInProgressActivity activity;

    AbstractTargetTransferInProgressActivity$5(AbstractTargetTransferInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.recommendationSheet != null && !this.activity.recommendationSheet.isShowing()) {
            this.activity.recommendationSheet.show();
        }
    }
}
