package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.content.Context;
import android.content.Intent;

import com.minonia.util.Log;

/**
 * Opens the warning screen with a title and a body.
 */
public class WarningFactory {
    private final Log log;

    public WarningFactory(Log log) {
        this.log = log;
    }

    public void showWarning(Context context, String title, String body) {
        log.d("WarningFactory", "showWarning(%s)", title);
        Intent intent = new Intent(context, WarningActivity.class);
        intent.putExtra("TITLE_FULL", title);
        intent.putExtra("BODY_FULL", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
