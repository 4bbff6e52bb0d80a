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
     * When both values pass 99, the text ignores the real counts: 120 received of 300 shows "100
     * of 100". If only one passes 99, both are shown as is.
     */
    public void run() {
        // Once both values pass 99 the display is capped at 100 of 100
        if (this.received > 99 && this.total > 99) {
            this.activity.setProgressState(true, 100, 100);
            this.activity.showOrUpdateProgress(String.format(this.activity.getString(R.string.progress_status_count_of_total), new Object[]{"100", "100"}));
            return;
        }
        this.activity.setProgressState(true, this.received, this.total);
        this.activity.showOrUpdateProgress(String.format(this.activity.getString(R.string.progress_status_count_of_total), new Object[]{String.valueOf(this.received), String.valueOf(this.total)}));
    }
}
