package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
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
        AlertDialog dialog = new AlertDialog.Builder(details.getActivity())
                .setIcon(details.getIcon()).setMessage(details.getMessage()).create();
        addButtons(details, dialog);
        return dialog;
    }

    /**
     * Title, cancelability, the positive, negative and (for a multi-button dialog) neutral button;
     * an auto-dismissed dialog goes away when its activity is destroyed.
     */
    private static void addButtons(DialogDetails details, final Dialog dialog) {
        dialog.setTitle(details.getTitle());
        dialog.setCancelable(details.isCancelable());
        dialog.setCanceledOnTouchOutside(details.isCancelable());
        if (details.getPositiveText() != null) {
            setButton(dialog, DialogInterface.BUTTON_POSITIVE, details.getPositiveText(), details.getPositiveListener());
        }
        if (details.getNegativeText() != null) {
            setButton(dialog, DialogInterface.BUTTON_NEGATIVE, details.getNegativeText(), details.getNegativeListener());
        }
        if (details.isMultiButton() && details.getNeutralText() != null) {
            setButton(dialog, DialogInterface.BUTTON_NEUTRAL, details.getNeutralText(), details.getNeutralListener());
        }
        final Activity activity = details.getActivity();
        if (details.isAutoDismiss() && activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(new AutoDismiss(activity, dialog));
        }
    }

    /** The button on the dialog type's own setButton (the support library's or the platform's). */
    private static void setButton(Dialog dialog, int which, CharSequence text, DialogInterface.OnClickListener listener) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setButton(which, text, listener);
        } else {
            ((android.app.AlertDialog) dialog).setButton(which, text, listener);
        }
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
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(details.getActivity())
                .setIcon(details.getIcon()).setMessage(details.getMessage()).create();
        addButtons(details, dialog);
        return dialog;
    }

    /**
     * The app's own styled dialog (layout custom_alert_dialog).
     */
    public static CustomAlertDialog createCustomDialog(DialogDetails details) {
        CustomAlertDialog dialog = new CustomAlertDialog(details.getActivity());
        dialog.setMessage(details.getMessage());
        addButtons(details, dialog);
        return dialog;
    }

    public final void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /** Dismisses the dialog when its activity is destroyed, then stops listening. */
    private static final class AutoDismiss implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final Dialog dialog;

        AutoDismiss(Activity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed == activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
