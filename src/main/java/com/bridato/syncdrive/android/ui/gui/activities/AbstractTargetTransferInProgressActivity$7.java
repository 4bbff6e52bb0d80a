/*
 * Dismisses the overlay dialog if it is showing. Any exception from checking or dismissing it is
 * logged at debug level and not rethrown.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

class AbstractTargetTransferInProgressActivity$7
        implements Runnable {
    AbstractTargetTransferInProgressActivity activity;


    @Override
    public void run() {
        try {
            if (activity.overlayDialog.isShowing())
                activity.overlayDialog.dismiss();
        } catch (Exception e) {
            activity.mLog.debug(activity.getLogTag().toString(),
                    "Exception while dismissing the overlayDialog : " + e.getMessage());
        }
    }
}
