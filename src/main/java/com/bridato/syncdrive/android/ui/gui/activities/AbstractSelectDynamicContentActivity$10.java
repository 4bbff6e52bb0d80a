/*
 * Runnable that switches the panel to its scanning look. It hides the transfer panel and the size
 * info, then shows the limit controls and a summary line with the scanning-in-progress text taken
 * from the resources.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;
import com.bridato.syncdrive.android.ui.R;

class AbstractSelectDynamicContentActivity$10 implements Runnable {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$10(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.mLog.debug("MCT-UI-AbstractSelectDynamicContent", "showScanningInProgress()");
        this.activity.hideTransferPanel();
        this.activity.limitControls.setVisibility(View.VISIBLE);
        this.activity.sizeInfoView.setVisibility(View.GONE);
        this.activity.summaryView.setVisibility(View.VISIBLE);
        this.activity.summaryView.setText(this.activity.getResources().getString(R.string.scanning_in_progress));
    }
}
