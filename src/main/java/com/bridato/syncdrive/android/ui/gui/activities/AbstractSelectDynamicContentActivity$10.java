package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;

class AbstractSelectDynamicContentActivity$10 implements Runnable {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$10(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    /**
     * Scanning state: the transfer panel is hidden, limit controls are shown, size info is gone
     * and the summary shows the scanning text. The values 0 and 8 are View.VISIBLE and View.GONE.
     */
    public void run() {
        this.activity.mLog.debug("MCT-UI-AbstractSelectDynamicContent", "showScanningInProgress()");
        this.activity.hideTransferPanel();
        this.activity.limitControls.setVisibility(0);
        this.activity.sizeInfoView.setVisibility(8);
        this.activity.summaryView.setVisibility(0);
        this.activity.summaryView.setText(this.activity.getResources().getString(R.string.scanning_in_progress));
    }
}
