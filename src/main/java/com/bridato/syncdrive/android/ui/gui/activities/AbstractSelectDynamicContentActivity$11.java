package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

class AbstractSelectDynamicContentActivity$11 implements View.OnClickListener {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$11(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    /**
     * Transfer button handler. The payload attribute is recorded only when an adapter exists.
     * transfer_type is always either "otg" or "p2p". Both are set before prepareTransfer and
     * handleTransfer run.
     */
    public void onClick(View v) {
        this.activity.mLog.debug("MCT-UI-AbstractSelectDynamicContent", "User just pressed the Transfer button!");
        if (this.activity.adapter != null) {
            this.activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putLong("selected_payload", this.activity.adapter.getSizeInBytes());
        }
        if (this.activity.isOtgModeActive()) {
            this.activity.mLog.debug("MCT-UI-AbstractSelectDynamicContent", " otg mode ");
            this.activity.setAdditionalValue("transfer_type", "otg");
        } else {
            this.activity.mLog.debug("MCT-UI-AbstractSelectDynamicContent", " p2p mode");
            this.activity.setAdditionalValue("transfer_type", "p2p");
        }
        AbstractSelectDynamicContentActivity.prepareTransfer(this.activity);
        this.activity.handleTransfer();
    }
}
