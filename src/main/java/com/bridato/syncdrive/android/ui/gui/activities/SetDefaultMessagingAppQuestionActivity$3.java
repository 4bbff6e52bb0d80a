package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the question answers RESULT_CANCELED: the app stays non-default.
 */
class SetDefaultMessagingAppQuestionActivity$3 implements DialogInterface.OnCancelListener {
    final SetDefaultMessagingAppQuestionActivity activity;

    SetDefaultMessagingAppQuestionActivity$3(SetDefaultMessagingAppQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
