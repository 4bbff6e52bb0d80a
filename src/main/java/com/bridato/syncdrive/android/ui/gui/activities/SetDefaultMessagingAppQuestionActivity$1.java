/*
 * Accept-button handler for the "make this the default SMS app" question. On Android 9 (P) and
 * lower it calls setDefaultSmsApp with the app's package. On newer releases it asks RoleManager
 * for the SMS role and starts the role-request screen with request code 49199, which the
 * activity's onActivityResult matches. Each path sets activity.awaitingDefaultCheck, and the
 * activity's onResume then reads the real default state and chooses the result.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;

class SetDefaultMessagingAppQuestionActivity$1 implements DialogInterface.OnClickListener {
    final SetDefaultMessagingAppQuestionActivity activity;

    SetDefaultMessagingAppQuestionActivity$1(SetDefaultMessagingAppQuestionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int what) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
        {
            DefaultMessagingAppUtils.setDefaultSmsApp(activity.getApplicationContext(), activity.getPackageName());
            activity.awaitingDefaultCheck = true; // will finish with our actual status in onResume()
        }
        else
        {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            {
                RoleManager roleManager = activity.getApplicationContext().getSystemService(RoleManager.class);
                boolean bSmsRoleAvail = roleManager.isRoleAvailable(RoleManager.ROLE_SMS);
                boolean bSmsRoleHeld = roleManager.isRoleHeld(RoleManager.ROLE_SMS);

                // The role screen is launched only when the role exists and is not yet held. When
                // the role is unavailable or already held, only the flag is set; onResume then
                // reports RESULT_OK only if isRoleHeld is true.
                if ((bSmsRoleAvail) && (!bSmsRoleHeld))
                {
                    activity.mLog.debug("gui.activities.RestoreSetDefaultSmsAppQuestionActivity",
                            "bSmsRoleAvail=%b, bSmsRoleHeld=%b... launching", bSmsRoleAvail, bSmsRoleHeld);

                    Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                    // This request code has to equal the constant checked in onActivityResult,
                    // otherwise the return from the role screen is ignored.
                    activity.startActivityForResult(roleRequestIntent, 49199);
                }
                else
                {
                    activity.mLog.debug("gui.activities.RestoreSetDefaultSmsAppQuestionActivity",
                            "bSmsRoleAvail=%b, bSmsRoleHeld=%b - already default, will check onResume()", bSmsRoleAvail, bSmsRoleHeld);
                    activity.awaitingDefaultCheck = true; // will finish with our actual status in onResume()
                }
            }
        }
    }
}
