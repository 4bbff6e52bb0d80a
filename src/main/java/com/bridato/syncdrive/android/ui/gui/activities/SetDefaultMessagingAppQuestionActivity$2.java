/*
 * Decline-button handler for the question dialog. It sets the activity result to RESULT_CANCELED,
 * then shows a second warning dialog built from the "declined" strings. The positive button of
 * that dialog gets a SetDefaultMessagingAppQuestionActivity$4, which asks the question again, and
 * the negative button gets a SetDefaultMessagingAppQuestionActivity$5.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

class SetDefaultMessagingAppQuestionActivity$2 implements DialogInterface.OnClickListener {
    final SetDefaultMessagingAppQuestionActivity activity;

    SetDefaultMessagingAppQuestionActivity$2(SetDefaultMessagingAppQuestionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The canceled result is set before the follow-up dialog appears, so it stays in place
        // unless a later step, such as onResume after an accept, replaces it.
        activity.setResult(Activity.RESULT_CANCELED);

        DialogDetails details = new DialogDetails(
                activity, DialogDetails.MessageType.WARNING,
                activity.getString(R.string.default_sms_declined_title),
                activity.getString(R.string.default_sms_declined_message),
                activity.getString(R.string.default_sms_declined_positive), null,
                activity.getString(R.string.default_sms_declined_negative), null);
        DialogInterface.OnClickListener yesListener = new SetDefaultMessagingAppQuestionActivity$4(activity);
        DialogInterface.OnClickListener noListener = new SetDefaultMessagingAppQuestionActivity$5(activity);
        details.setPositiveListener(yesListener);
        details.setNegativeListener(noListener);
        // The static DialogFactory.createDialog is used here, not the activity's injected
        // mDialogFactory. setOwnerActivity ties the new dialog to this activity.
        AlertDialog ad = DialogFactory.createDialog(details);
        ad.setOwnerActivity(activity);
        ad.show();
    }
}
