package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "No" on the follow-up after a decline: the screen closes with RESULT_CANCELED.
 */
class SetDefaultMessagingAppQuestionActivity$5 implements DialogInterface.OnClickListener {
    final SetDefaultMessagingAppQuestionActivity activity;

    SetDefaultMessagingAppQuestionActivity$5(SetDefaultMessagingAppQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
