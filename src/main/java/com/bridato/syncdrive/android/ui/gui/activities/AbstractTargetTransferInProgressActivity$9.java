package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * After a cancel, on the UI thread: the screen shows the stopped state and tells its subclass the
 * status.
 */
class AbstractTargetTransferInProgressActivity$9 implements Runnable {
    final AbstractTargetTransferInProgressActivity activity;
    final int status;

    AbstractTargetTransferInProgressActivity$9(AbstractTargetTransferInProgressActivity activity, int status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void run() {
        this.activity.updateButtonsVisibility(false);
        this.activity.onStatusChanged(this.status);
    }
}
