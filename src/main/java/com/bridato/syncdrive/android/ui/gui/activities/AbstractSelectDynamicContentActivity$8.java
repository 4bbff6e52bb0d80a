/*
 * Runnable for the exceeding-limit warning. It hides the transfer panel and makes the loading view
 * visible, and it hides no other view itself.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

class AbstractSelectDynamicContentActivity$8 implements Runnable {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$8(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.hideTransferPanel();
        this.activity.mLog.debug("MCT-UI-AbstractSelectDynamicContent", "showExceedingLimitWarning()");
        this.activity.loadingView.setVisibility(View.VISIBLE);
    }
}
