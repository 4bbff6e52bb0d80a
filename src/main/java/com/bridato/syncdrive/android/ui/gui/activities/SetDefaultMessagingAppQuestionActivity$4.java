/*
 * Positive button of the "declined" warning: it shows the original default-SMS question again
 * through showDefaultAppDialog, which attaches a new set of accept, decline and cancel listeners.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;
import android.text.Html;

import com.bridato.syncdrive.android.ui.R;

class SetDefaultMessagingAppQuestionActivity$4 implements DialogInterface.OnClickListener {
    final SetDefaultMessagingAppQuestionActivity activity;

    SetDefaultMessagingAppQuestionActivity$4(SetDefaultMessagingAppQuestionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Html.fromHtml(...).toString() removes any markup from the formatted message and passes
        // plain text on, unlike onCreate, which passes the formatted string without this step.
        String dialogMessage = Html.fromHtml(
                activity.getString(R.string.default_sms_question_message, activity.getString(R.string.app_name))).toString();
        activity.showDefaultAppDialog(
                activity.getString(R.string.default_sms_question_title),
                dialogMessage,
                activity.getString(R.string.default_sms_question_accept),
                activity.getString(R.string.default_sms_question_decline));
    }
}
