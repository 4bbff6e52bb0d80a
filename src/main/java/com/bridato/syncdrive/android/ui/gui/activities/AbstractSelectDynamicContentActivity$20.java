package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;

class AbstractSelectDynamicContentActivity$20 implements Runnable {
    final int received;
    final AbstractSelectDynamicContentActivity activity;
    final int total;

    AbstractSelectDynamicContentActivity$20(AbstractSelectDynamicContentActivity activity, int i, int i2) {
        this.activity = activity;
        this.received = i;
        this.total = i2;
    }

    /**
     * When both values pass 99, the bar is scaled to a percentage of 100 and the text shows the
     * real counts. If only one passes 99, both are shown as is.
     */
    public void run() {
        // Once both values pass 99 the bar is scaled to a percentage
        if (this.received > 99 && this.total > 99) {
            this.activity.setProgressState(true, (int) ((((long) this.received) * 100) / this.total), 100);
            this.activity.showOrUpdateProgress(String.format(this.activity.getString(R.string.progress_status_count_of_total), new Object[]{String.valueOf(this.received), String.valueOf(this.total)}));
            return;
        }
        this.activity.setProgressState(true, this.received, this.total);
        this.activity.showOrUpdateProgress(String.format(this.activity.getString(R.string.progress_status_count_of_total), new Object[]{String.valueOf(this.received), String.valueOf(this.total)}));
    }
}
