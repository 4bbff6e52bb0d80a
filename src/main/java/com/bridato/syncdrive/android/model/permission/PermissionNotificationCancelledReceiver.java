/*
 * Handles the notification-cancelled action by answering a pending permission request as if the
 * user had denied everything. It reads the callback PendingIntent and the PermissionRequest from
 * the intent's extras. It then builds a result intent with the request's permissions, all-denied
 * grant results and request code, and sends it through the PendingIntent.
 */
package com.bridato.syncdrive.android.model.permission;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.minonia.util.Log;

import java.util.Arrays;

import javax.inject.Inject;

public class PermissionNotificationCancelledReceiver extends InjectedBroadcastReceiver  {

    @Inject
    IntentFactory intentFactory;

    @Inject
    Log log;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.minonia.syncdrive.action.NOTIFICATION_CANCELLED".equals(intent.getAction())) {
            PendingIntent pendingIntent = intent.getParcelableExtra(
                    "com.minonia.syncdrive.extra.PERMISSION_CALLBACK");
            PermissionRequest permissionRequest = intent.getParcelableExtra(
                    "com.minonia.syncdrive.extra.PERMISSION_REQUEST");
            String[] permissions = permissionRequest.getPermissions();
            int requestCode = permissionRequest.getRequestCode();
            // One result per requested permission, all PERMISSION_DENIED; two permissions give
            // {-1, -1}.
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            Intent callbackIntent = IntentFactory.createIntent()
                    .putExtra("com.bridato.syncdrive.android.permission.extra.PERMISSIONS", permissions)
                    .putExtra("com.bridato.syncdrive.android.permission.extra.GRANT_RESULTS", results)
                    .putExtra("com.bridato.syncdrive.android.permission.extra.REQUEST_CODE", requestCode);
            // If the PendingIntent was cancelled, send throws CanceledException, which is only
            // logged as a warning, and no answer is delivered.
            try {
                pendingIntent.send(context, 0,
                        callbackIntent);
            } catch (PendingIntent.CanceledException e) {
                log.w("PermissionNotificationReceiver", "background permission request cancelled");
            }
        }
    }
}
