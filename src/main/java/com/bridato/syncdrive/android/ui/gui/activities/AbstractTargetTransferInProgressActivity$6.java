/*
 * Handles dismissal of the recommendation bottom sheet. When a preferences endpoint exists, it
 * records the user's answer, re-enables category list updates and lets a pending completion finish
 * the activity.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

class AbstractTargetTransferInProgressActivity$6
        implements android.content.DialogInterface.OnDismissListener {
    final AbstractTargetTransferInProgressActivity activity;


    @Override
    public void onDismiss(DialogInterface dialoginterface) {
        if (activity.mPreferencesEndPoint != null) {
            // Setting noSelected is what lets finishIfComplete get past its guard.
            activity.noSelected = true;
            AbstractTargetTransferInProgressActivity.adapterUpdateEnabled = true;
            activity.mLog.debug(activity.getLogTag().toString(),
                    "onClickNO@@" + activity.noSelected);
            activity.reportRecommendationStatus();
            activity.finishIfComplete();
        }
    }

    AbstractTargetTransferInProgressActivity$6(
            AbstractTargetTransferInProgressActivity activity) {
        this.activity = activity;
    }
}
