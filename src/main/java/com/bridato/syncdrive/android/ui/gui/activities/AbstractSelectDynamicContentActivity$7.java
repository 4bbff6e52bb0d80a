/*
 * Runnable that shows only the totals. It hides the transfer panel and shows the limit controls.
 * The size info is visible only once inventory has loaded; otherwise it stays hidden.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

class AbstractSelectDynamicContentActivity$7 implements Runnable {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$7(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.mLog.debug("MCT-UI-AbstractSelectDynamicContent", "showTotalsOnly()");
        this.activity.hideTransferPanel();
        this.activity.limitControls.setVisibility(View.VISIBLE);
        if (this.activity.inventoryLoaded.get()) {
            this.activity.sizeInfoView.setVisibility(View.VISIBLE);
        } else {
            this.activity.sizeInfoView.setVisibility(View.GONE);
        }
    }
}
