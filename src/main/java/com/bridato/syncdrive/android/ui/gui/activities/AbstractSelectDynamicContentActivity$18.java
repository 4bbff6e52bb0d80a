/*
 * Runnable that shows or updates the progress dialog with the pending-status message. It does not
 * change the progress bar's range or value.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;

class AbstractSelectDynamicContentActivity$18 implements Runnable {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$18(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.showOrUpdateProgress(this.activity.getString(R.string.progress_status_pending));
    }
}
