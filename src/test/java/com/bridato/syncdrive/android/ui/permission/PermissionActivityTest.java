package com.bridato.syncdrive.android.ui.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The permission screen that ActivityLauncher opens: a denial shows the deny dialog that leads to
 * the settings and answers RESULT_CANCELED; a grant answers RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void deniedPermissionShowsTheDenyDialog() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        activity.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, asked, denied);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_storage_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void grantedPermissionsFinishWithOk() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstant.MCT_STARTUP_PERMISSIONS);

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
