/*
 * Runnable that first puts the progress bar into indeterminate mode, passing zero for both value
 * and maximum. It then shows or updates the progress dialog with the indeterminate message.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;

class AbstractSelectDynamicContentActivity$19 implements Runnable {
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$19(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.setProgressState(false, 0, 0);
        this.activity.showOrUpdateProgress(this.activity.getString(R.string.progress_status_indeterminate));
    }
}
