/*
 * Checks and requests runtime permissions and reacts to the user's answers. The request methods
 * filter a fixed permission list down to those not yet granted, pass them to ActivityCompat and
 * return whether a request went out. onRequestPermissionsResult records in the GeneralPref
 * preferences which permission groups the user refused without being asked again. It clears those
 * flags when the system will still show a rationale. When operations are pending, it posts the
 * outcome to its handler, whose callback removes the matching entry from pendingOperations.
 */
package com.bridato.syncdrive.android.model.permission;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.bridato.syncdrive.android.model.R;
import com.minonia.mct.utils.MctUtils;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Checks and requests runtime permissions.
 */
@Singleton
public class PermissionManager implements PermissionConstant {

    /**
     * Pending work keyed by request code. onRequestPermissionsResult only posts to the handler
     * while this map is non-empty, and the handler callback removes the entry for the answered
     * code.
     */
    final HashMap<Integer, PermissionManager$OperationEntry> pendingOperations = new HashMap<Integer, PermissionManager$OperationEntry>();

    public static int defaultRequestCode = 2;

    private final PermissionRequestFactory requestFactory;

    private final ContextCompat contextCompat;

    private final ActivityCompat activityCompat;

    private final Handler handler;

    private final Log logger;

    /**
     * Application context used for the target SDK check, for string lookups and for the
     * has...Permission checks, which unlike the other checks take no context argument.
     */
    private Context context;

    private final NotificationManager notificationManager;

    @Inject
    public PermissionManager(PermissionRequestFactory requestFactory,
            ContextCompat contextCompat, ActivityCompat activityCompat,
            HandlerFactory handlerFactory, Log logger,
            Context context, NotificationManager notificationManager) {

        super();
        this.requestFactory = requestFactory;
        this.contextCompat = contextCompat;
        this.activityCompat = activityCompat;
        this.logger = logger;
        this.context = context;
        this.notificationManager = notificationManager;
        // callback is declared below, but as a field initializer it is already assigned when the
        // constructor body runs, so it is non-null here.
        this.handler = HandlerFactory.createHandler(callback);
    }

    private Handler.Callback callback = new PermissionManager$1(this);

    /**
     * Reads a deny flag from GeneralPref; a key never written reads as false.
     */
    public static boolean isPrefChecked(Activity activity, String permission) {
        SharedPreferences generalPref = activity.getSharedPreferences
                ("GeneralPref", Context.MODE_PRIVATE);
        return generalPref.getBoolean(permission, false);
    }

    /**
     * Returns true only when some default permission was missing and a request was made. The
     * request goes out under code 5 whatever requestCode holds, so its results arrive with code 5.
     */
    public final boolean requestDefaultPermissions(final Activity activity, int requestCode) {
        boolean request = false;
        ArrayList<String> permissions = new ArrayList<String>();
        for (String permission : PermissionConstant.DEFAULT_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        String[] permissionsToBeRequested = permissions
            .toArray(new String[permissions.size()]);

        if (permissionsToBeRequested.length > 0) {
            request = true;
            activityCompat.requestPermissions(activity, permissionsToBeRequested,
                5);
        }

        return request;
    }

    /**
     * Code 6 selects the secondary group and any other code selects the main group. The same code
     * is passed through, so the result comes back with it.
     */
    public final boolean requestPermissionGroup(final Activity activity, int requestCode) {
        boolean request = false;

        String[] permissionsToRequest = PermissionConstant.GROUP_PERMISSIONS;

        if (requestCode == 6) {
            permissionsToRequest = PermissionConstant.SECONDARY_GROUP_PERMISSIONS;
        }

        ArrayList<String> permissions = new ArrayList<String>();
        for (String permission : permissionsToRequest) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }

        String[] permissionsToBeRequested = permissions
                .toArray(new String[permissions.size()]);

        if (permissionsToBeRequested.length > 0) {
            request = true;

            activityCompat.requestPermissions(activity, permissionsToBeRequested, requestCode);
        }

        return request;
    }

    /**
     * As in requestDefaultPermissions, only missing call permissions are asked for, always under
     * code 5.
     */
    public final boolean requestCallPermissions(final Activity activity, int requestCode) {

        boolean request = false;

        String[] permissionsToBeRequested = PermissionConstant.CALL_PERMISSIONS;
        ArrayList<String> permissions = new ArrayList<String>();
        for (String permission : permissionsToBeRequested) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }

        permissionsToBeRequested = permissions
                .toArray(new String[permissions.size()]);

        if (permissionsToBeRequested.length > 0) {
            request = true;
            activityCompat.requestPermissions(activity, permissionsToBeRequested,
                    5);
        }

        return request;
    }

    /**
     * Same check as the others, but it logs the outcome of each call.
     */
    public final boolean isPermissionGranted(final Context context,
            final String permission) {
        boolean granted;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        } else {
            granted = false;
        }
        logger.d("PermissionManager",
                "checkSelfPermission(): %s granted=%b", permission,
                granted);
        return granted;
    }

    /**
     * Stops at the first permission not granted and returns false, after logging each granted one
     * before it; an empty array returns true.
     */
    public final boolean checkPermissionsGranted(final Context context,
            final String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                logger.d("PermissionManager",
                        "permission %s was NOT granted!!", permission);
                return false;
            }
            logger.d("PermissionManager",
                    "permission %s IS granted!!", permission);
        }
        return true;
    }

    /**
     * Unlike checkPermissionsGranted, this checks every entry without logging or stopping early;
     * an empty array counts as all granted.
     */
    public final boolean allPermissionsGranted(final Context context,
            final String[] permissions) {
        int grantedPermissions = 0;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions++;
            }
        }
        return grantedPermissions == permissions.length;
    }

    /**
     * Passes the request's permissions and code through unfiltered, so permissions that are
     * already granted are included in the request.
     */
    public final void requestPermission(final Activity activity,
            final PermissionRequest permissionRequest) {
        activityCompat.requestPermissions(activity, permissionRequest.getPermissions(),
                permissionRequest.getRequestCode());
    }

    /**
     * Leaves the preferences alone when every result is granted. Otherwise, on target SDK M or
     * later, it walks the still-denied permissions and records or clears deny flags, then looks up
     * the settings text for the first permission's group. Finally, if any operation is pending,
     * the overall outcome is posted to the handler.
     */
    public final void onRequestPermissionsResult(Activity activity,
            int requestCode, String[] permissions, int[] grantResults) {
        //remember which permission groups the user denied
        if (!allGranted(grantResults)) {
            boolean permissionGranted = false;
            boolean deniedOnce = false;
            // Only the first permission decides which group's settings text is looked up below.
            String permission = permissions[0];


            if (MctUtils.isTargetSdkAtLeast(Build.VERSION_CODES.M, context)) {

                // Permissions granted in this answer are skipped. The first still-denied one
                // without a rationale sets the flags and ends the loop.
                for (String singlePermission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, singlePermission) == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }

                    // No rationale after a denial means the user chose not to be asked again.
                    // deniedOnce lets this record happen once for this answer.
                    if (!activity.shouldShowRequestPermissionRationale
                            (singlePermission) && !deniedOnce) {
                        //the user chose not to be asked again
                        SharedPreferences generalPref = activity.getSharedPreferences
                                ("GeneralPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = generalPref.edit();
                        deniedOnce = true;
                        // Each list is checked on its own, so a permission found in several lists
                        // sets the flag of each of them.
                        if (Arrays.asList(PermissionConstant.CONTACTS_PERMISSIONS).contains(singlePermission)) {
                            editor.putBoolean("checked_contacts_deny", true).apply();
                        }

                        if (Arrays.asList(PermissionConstant.MESSAGES_PERMISSIONS).contains(singlePermission)) {
                            editor.putBoolean("checked_messages_deny", true).apply();
                        }
                        if (Arrays.asList(PermissionConstant.STORAGE_PERMISSIONS).contains(singlePermission)) {
                            editor.putBoolean("checked_storage_deny", true).apply();
                        }
                        if (Arrays.asList(PermissionConstant.PHONE_PERMISSIONS).contains(singlePermission)) {
                            editor.putBoolean("checked_phone_deny", true).apply();
                        }
                        if (Arrays.asList(PermissionConstant.CALL_LOG_PERMISSIONS).contains(singlePermission)) {
                            editor.putBoolean("checked_calllogs_deny", true).apply();
                        }
                        // Set once a deny flag is written, which skips the settings-text lookup
                        // below for this answer.
                        permissionGranted = true;

                        break;

                    } else {
                        // A rationale means the system will ask again, so deny flags are cleared
                        // for every group named in this request, not only for this permission's
                        // group.
                        if (activity.shouldShowRequestPermissionRationale(singlePermission)) {
                            //clear previous pref if user chooses keep asking
                            SharedPreferences generalPref = activity.getSharedPreferences
                                    ("GeneralPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = generalPref.edit();
                            deniedOnce = false;
                            for (String s : permissions) {
                                if (Arrays.asList(PermissionConstant.CONTACTS_PERMISSIONS).contains(s)) {
                                    editor.putBoolean("checked_contacts_deny", false).apply();
                                }
                                if (Arrays.asList(PermissionConstant.MESSAGES_PERMISSIONS).contains(s)) {
                                    editor.putBoolean("checked_messages_deny", false).apply();
                                }
                                if (Arrays.asList(PermissionConstant.STORAGE_PERMISSIONS).contains(s)) {
                                    editor.putBoolean("checked_storage_deny", false).apply();
                                }
                                if (Arrays.asList(PermissionConstant.PHONE_PERMISSIONS).contains(s)) {
                                    editor.putBoolean("checked_phone_deny", false).apply();
                                }
                                if (Arrays.asList(PermissionConstant.CALL_LOG_PERMISSIONS).contains(s)) {
                                    editor.putBoolean("checked_calllogs_deny", false).apply();
                                }
                            }
                        }

                    }
                }
            }


            // Reached when no flag was newly written in this answer. If an earlier answer stored a
            // flag for the first permission's group, that group's settings title and description
            // strings are loaded.
            if (!permissionGranted) {
                if (Arrays.asList(PermissionConstant.CONTACTS_PERMISSIONS).contains(permission)) {
                    if (isPrefChecked(activity, "checked_contacts_deny")) {
                        String title = context.getString(R.string.permission_settings_contacts);
                        String body = context.getString(R.string.permission_contacts_desc);
                    }
                } else if (Arrays.asList(PermissionConstant.MESSAGES_PERMISSIONS).contains(permission)) {
                    //check whether the permission was previously denied
                    if (isPrefChecked(activity, "checked_messages_deny")) {
                        String title = context.getString(R.string.permission_settings_messages);
                        String body = context.getString(R.string.permission_messages_desc);
                    }

                } else if (Arrays.asList(PermissionConstant.STORAGE_PERMISSIONS).contains(permission)) {
                    //check whether the permission was previously denied
                    if (isPrefChecked(activity, "checked_storage_deny")) {
                        String title = context.getString(R.string.permission_settings_storage);
                        String body = context.getString(R.string.permission_storage_desc);

                    }
                } else if (Arrays.asList(PermissionConstant.PHONE_PERMISSIONS).contains(permission)) {

                    //check whether the permission was previously denied
                    if (isPrefChecked(activity, "checked_phone_deny")) {
                        String title = context.getString(R.string.permission_settings_phone);
                        String body = context.getString(R.string.permission_phone_desc);
                    }

                } else if (Arrays.asList(PermissionConstant.CALL_LOG_PERMISSIONS).contains(permission)) {
                    //check whether the permission was previously denied
                    if (isPrefChecked(activity, "checked_calllogs_deny")) {
                        String title = context.getString(R.string.permission_settings_call_logs);
                        String body = context.getString(R.string.permission_phone_log_desc);
                    }
                }
            }

        }

        if (pendingOperations.size() > 0) {
            // The message carries the request code as arg1 and obj, and the overall state as arg2:
            // PERMISSION_GRANTED only if every result was granted, otherwise PERMISSION_DENIED.
            final int state = allGranted(grantResults) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            handler.obtainMessage(1, requestCode, state, requestCode).sendToTarget();
        }

    }

    /**
     * Returns false at the first result that is not PERMISSION_GRANTED, e.g. {0, -1}; an empty
     * array returns true.
     */
    public static boolean allGranted(int[] grantResults) {
        boolean allGranted = true;
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    /**
     * Checks against the injected context, so it can be called without an activity.
     */
    public final boolean hasContactsPermission() {
        return checkPermissionsGranted(context, PermissionConstant.CONTACTS_PERMISSIONS);

    }

    public final boolean hasMessagesPermission() {
        return checkPermissionsGranted(context, PermissionConstant.MESSAGES_PERMISSIONS);
    }

    public final boolean hasCallLogsPermission() {
        return checkPermissionsGranted(context, PermissionConstant.CALL_LOG_PERMISSIONS);

    }
}
