/*
 * Screen that asks the user to make the app the default SMS app and returns RESULT_OK or
 * RESULT_CANCELED to the caller. onCreate finishes at once when the injected
 * DefaultMessagingAppUtils says no change is needed; otherwise it shows a question dialog whose
 * listeners ($1, $2, $3) decide what happens next. The accept path sets awaitingDefaultCheck,
 * either directly or through onActivityResult, and onResume then checks whether the app really
 * holds the default and finishes with the matching result. The Back key is swallowed, so the
 * buttons are the way through.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;

import javax.inject.Inject;

@SuppressLint("NewApi")
public class SetDefaultMessagingAppQuestionActivity extends BaseActivity {

    @Inject
    protected DefaultMessagingAppUtils mDefaultMessagingAppUtils;

    @Inject
    DialogFactory mDialogFactory;

	/**
	 * Package-private so that the listener classes and onActivityResult can set it; onResume
	 * finishes the activity only when it is true.
	 */
	boolean awaitingDefaultCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Returning here skips the dialog, because shouldFinishEarly has already set the result
		// and called finish().
		if (shouldFinishEarly()) {
			return; // we're feeling claustrophobic. Want out now.
		}

		// A boolean resource chooses the branch; each branch formats the question message with
		// app_name as its argument.
		if (getResources().getBoolean(R.bool.default_sms_question_variant)) {
			String question = getString(R.string.default_sms_question_message, getString(R.string.app_name));

			showDefaultAppDialog(getString(R.string.default_sms_question_title), question,
					getString(R.string.default_sms_question_accept), getString(R.string.default_sms_question_decline));
		} else {
			showDefaultAppDialog(getString(R.string.default_sms_question_title),
					getString(R.string.default_sms_question_message, getString(R.string.app_name)).toString(),
					getString(R.string.default_sms_question_accept), getString(R.string.default_sms_question_decline));
		}
    }

	/**
	 * Nothing to ask when the app need not become the default SMS app (it already is, or the
	 * platform has no such role): the screen answers RESULT_OK
	 * and closes.
	 */
	private boolean shouldFinishEarly() {
		// If the utility was never injected (null), the check is skipped and the question is still
		// shown.
		if (mDefaultMessagingAppUtils != null && !mDefaultMessagingAppUtils.checkNeedDefault(false)) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Each call builds new accept, decline and cancel listeners that all point to this activity,
	 * so the question can be shown again, as $4 does, without sharing listener state.
	 */
	final void showDefaultAppDialog(String title, String body, String acceptTxt, String declineTxt) {
		SetDefaultMessagingAppQuestionActivity$1 listener = new SetDefaultMessagingAppQuestionActivity$1(this);
		SetDefaultMessagingAppQuestionActivity$2 negListener = new SetDefaultMessagingAppQuestionActivity$2(this);
		SetDefaultMessagingAppQuestionActivity$3 cancelListener = new SetDefaultMessagingAppQuestionActivity$3(this);

		// Pop up Alert Dialog with said listeners
        AlertDialogUtil.showAlertDialog(
                DialogDetails.MessageType.WARNING,
                mDialogFactory,
                this,
                title,
                body,
                acceptTxt, listener,
                declineTxt, negListener, cancelListener, false);

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // 49199 is the request code used when asking for the SMS role
        if (requestCode == 49199)
		{
			mLog.debug("gui.activities.RestoreSetDefaultSmsAppQuestionActivity", "got back from default SMS dialog");
			// resultCode is not used here; the decision is left to onResume, which runs after
			// onActivityResult when the activity comes back to the foreground and checks the
			// actual SMS default.
			awaitingDefaultCheck = true; // will finish with our actual status in onResume()
        }

    }

    @Override
    public void onResume()
    {
    	super.onResume();

		if (awaitingDefaultCheck)
		{
			boolean bIsDefault = false;

            // On Android 9 (P) and lower the default is found by comparing package names with
            // Telephony's default SMS package; newer releases ask RoleManager whether the SMS role
            // is held.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            {
				bIsDefault = getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this));
            }
            else
			{
				RoleManager roleManager = getApplicationContext().getSystemService(RoleManager.class);
				bIsDefault = roleManager.isRoleHeld(RoleManager.ROLE_SMS);
            }

			setResult(bIsDefault ? RESULT_OK : RESULT_CANCELED);

			finish();
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the user cannot leave without the dialog buttons
        // setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
