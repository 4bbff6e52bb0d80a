package com.bridato.syncdrive.android.ui.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

/**
 * The dialog shown when a permission the app needs was denied for good: it explains why and
 * leads to the app's system settings, where the permission can still be granted.
 */
public class PermissionsDenyDialog {

    public android.support.v7.app.AlertDialog show(final Activity activity, String title, String body,
            DialogInterface.OnClickListener cancelListener) {
        DialogDetails details = new DialogDetails(activity, DialogDetails.MessageType.WARNING, title, body,
                activity.getString(R.string.permission_settings_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                }, activity.getString(R.string.cancel), cancelListener);
        android.support.v7.app.AlertDialog dialog = DialogFactory.createDialog(details);
        dialog.show();
        return dialog;
    }
}
