package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the app's dialogs from a DialogDetails: title, icon, message and up to three buttons.
 */
@Singleton
public class DialogFactory {

    /**
     * A button listener for callers that only care about the positive answer.
     */
    public abstract static class PositiveSelectionListener implements DialogInterface.OnClickListener {
        public abstract void onPositiveButton();

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onPositiveButton();
            }
        }
    }

    @Inject
    public DialogFactory() {
    }

    public static AlertDialog createDialog(DialogDetails details) {
        AlertDialog.Builder builder = new AlertDialog.Builder(details.getActivity())
                .setTitle(details.getTitle())
                .setIcon(details.getIcon())
                .setMessage(details.getMessage())
                .setCancelable(details.isCancelable());
        if (details.getPositiveText() != null) {
            builder.setPositiveButton(details.getPositiveText(), details.getPositiveListener());
        }
        if (details.getNegativeText() != null) {
            builder.setNegativeButton(details.getNegativeText(), details.getNegativeListener());
        }
        if (details.getNeutralText() != null) {
            builder.setNeutralButton(details.getNeutralText(), details.getNeutralListener());
        }
        return builder.create();
    }

    public static AlertDialog createSupportAlertDialog(DialogDetails details) {
        return createDialog(details);
    }

    /**
     * Title, message and buttons only: no icon.
     */
    public static AlertDialog createSimpleDialog(DialogDetails details) {
        AlertDialog dialog = createDialog(details);
        dialog.setIcon(null);
        return dialog;
    }

    /**
     * The same dialog on the platform's AlertDialog, for screens that hold that type.
     */
    public static android.app.AlertDialog createAlertDialog(DialogDetails details) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(details.getActivity())
                .setTitle(details.getTitle())
                .setIcon(details.getIcon())
                .setMessage(details.getMessage())
                .setCancelable(details.isCancelable());
        if (details.getPositiveText() != null) {
            builder.setPositiveButton(details.getPositiveText(), details.getPositiveListener());
        }
        if (details.getNegativeText() != null) {
            builder.setNegativeButton(details.getNegativeText(), details.getNegativeListener());
        }
        if (details.getNeutralText() != null) {
            builder.setNeutralButton(details.getNeutralText(), details.getNeutralListener());
        }
        return builder.create();
    }

    public static android.app.AlertDialog create(DialogDetails details) {
        return createAlertDialog(details);
    }

    /**
     * The app's own styled dialog (layout custom_alert_dialog).
     */
    public static CustomAlertDialog createCustomDialog(DialogDetails details) {
        CustomAlertDialog dialog = new CustomAlertDialog(details.getActivity());
        dialog.setTitle(details.getTitle());
        dialog.setMessage(details.getMessage());
        dialog.setCancelable(details.isCancelable());
        if (details.getPositiveText() != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, details.getPositiveText(), details.getPositiveListener());
        }
        if (details.getNegativeText() != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, details.getNegativeText(), details.getNegativeListener());
        }
        return dialog;
    }

    public final void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
