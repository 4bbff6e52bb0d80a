package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

/**
 * The close icon of the recommendation banner: hides the banner; the transfer goes on.
 */
class AbstractTargetTransferInProgressActivity$2 implements View.OnClickListener {
    final AbstractTargetTransferInProgressActivity activity;

    AbstractTargetTransferInProgressActivity$2(AbstractTargetTransferInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.recommendationLayout != null) {
            this.activity.recommendationLayout.setVisibility(View.GONE);
        }
        this.activity.handleNothingSelected();
    }
}
