/*
 * Runnable that shows or updates the progress dialog with a message holding only a count. The
 * count is inserted as a plain string, so it gets no grouping separators or locale number
 * formatting.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;

class AbstractSelectDynamicContentActivity$21 implements Runnable {
    final int count;
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$21(AbstractSelectDynamicContentActivity activity, int i) {
        this.activity = activity;
        this.count = i;
    }

    public void run() {
        this.activity.showOrUpdateProgress(String.format(this.activity.getString(R.string.progress_status_count), new Object[]{String.valueOf(this.count)}));
    }
}
