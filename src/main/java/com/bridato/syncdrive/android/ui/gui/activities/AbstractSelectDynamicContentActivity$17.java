/*
 * Runnable that shows the progress dialog, or updates its text, with the generic status message.
 * It leaves the progress bar's range and value as they are.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;

class AbstractSelectDynamicContentActivity$17 implements Runnable {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$17(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.showOrUpdateProgress(this.activity.getString(R.string.progress_status));
    }
}
