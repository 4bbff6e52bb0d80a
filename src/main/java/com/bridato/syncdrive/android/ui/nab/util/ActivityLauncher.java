package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.content.Intent;

import com.bridato.syncdrive.android.ui.permission.PermissionActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Starts the app's shared screens.
 */
@Singleton
public class ActivityLauncher {

    @Inject
    public ActivityLauncher() {
    }

    /**
     * Opens the runtime permission screen for a result under requestCode. mode 1 asks for the
     * start permissions, 2 for them after a crash; mandatory screens cannot be skipped.
     */
    public void launchPermissionActivity(Activity activity, int requestCode, int mode, boolean mandatory) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_MODE, mode);
        intent.putExtra(PermissionActivity.EXTRA_MANDATORY, mandatory);
        activity.startActivityForResult(intent, requestCode);
    }
}
