package com.bridato.syncdrive.android.ui.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreenWalker;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTUserConsentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The permission screen that ActivityLauncher opens for the start: a denial shows the deny dialog
 * that leads to the settings and answers RESULT_CANCELED; back from the settings with the
 * permissions granted, or granted at once, it answers RESULT_OK and the start goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /** The app stops the launcher session it started on exit, so that no later test finds it running. */
    @After
    public void exitApp() throws InterruptedException {
        ScreenWalker.newProcess();
    }

    /** The user denies the permissions the screen asked for last. */
    private static void deny(Activity screen) {
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked, denied);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deniedTwiceTheDenyDialogLeadsToTheSettingsAndBackTheStartGoesOnToConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenWalker walker = new ScreenWalker();
        walker.bindTransferService();
        // the user's start: the launcher activity hands on to the splash, whose request the user denies
        walker.open(walker.launchIntent());
        Activity start = walker.open(walker.nextStarted(10000));
        deny(start);
        Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, request).setup();
        PermissionActivity activity = screen.get();
        deny(activity);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_storage_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // granted in the settings, the user comes back
        screen.pause().stop();
        shadowOf(app).grantPermissions(PermissionConstant.MCT_STARTUP_PERMISSIONS);
        screen.restart().start().resume();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ScreenWalker.returnResult(start, request, activity);
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            // the launcher's session, which the start runs
            walker.runStartedServices();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MCTUserConsentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachGroupTheUserDeniesForGoodIsRecorded() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // the storage the screen asked for, then the contacts of a later request: neither may be asked again
        deny(activity);
        activity.mPermissionManager.onRequestPermissionsResult(activity, 99, PermissionConstant.CONTACTS_PERMISSIONS,
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });

        assertTrue(PermissionManager.isPrefChecked(activity, "checked_storage_deny"));
        assertTrue(PermissionManager.isPrefChecked(activity, "checked_contacts_deny"));
    }

    @Test
    public void grantedPermissionsFinishWithOk() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstant.MCT_STARTUP_PERMISSIONS);

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
