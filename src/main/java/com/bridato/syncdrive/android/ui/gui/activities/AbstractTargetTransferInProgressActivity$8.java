/*
 * On dismissal, marks the recommendation as dismissed and lets a pending transfer completion
 * finish the activity through finishIfComplete.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

class AbstractTargetTransferInProgressActivity$8
        implements android.content.DialogInterface.OnDismissListener {
    AbstractTargetTransferInProgressActivity activity;


    @Override
    public void onDismiss(DialogInterface dialoginterface) {
        activity.mLog.debug(activity.getLogTag().toString(), "onDismiss@@");
        activity.recommendationDismissed = true;
        activity.finishIfComplete();
    }
}
