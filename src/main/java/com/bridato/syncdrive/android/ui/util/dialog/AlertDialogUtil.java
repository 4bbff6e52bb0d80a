package com.bridato.syncdrive.android.ui.util.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

/**
 * Builds a dialog of the given type with up to two buttons through the DialogFactory and shows
 * it. A null button text leaves that button out.
 */
public final class AlertDialogUtil {

    private AlertDialogUtil() {
    }

    public static AlertDialog showAlertDialog(DialogDetails.MessageType messageType, DialogFactory dialogFactory, Activity activity,
            String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        DialogDetails details = new DialogDetails(activity, messageType, title, message, positiveText, positiveListener,
                negativeText, negativeListener);
        details.setCancelable(cancelable);
        AlertDialog dialog = DialogFactory.createDialog(details);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.show();
        return dialog;
    }

    public static AlertDialog showDialog(DialogDetails details, DialogFactory dialogFactory) {
        if (details.getActivity() == null || details.getActivity().isFinishing()) {
            return null;
        }
        AlertDialog dialog = DialogFactory.createDialog(details);
        dialog.show();
        return dialog;
    }
}
