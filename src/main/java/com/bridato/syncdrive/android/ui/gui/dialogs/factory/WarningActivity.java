package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows a warning as a dialog over the app and closes when it is answered. The text comes as
 * strings (TITLE_FULL, BODY_FULL) or as string resource ids (TITLE, HEAD, BODY).
 */
public class WarningActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String title = extras.getString("TITLE_FULL");
        String body = extras.getString("BODY_FULL");
        if (title == null && extras.getInt("TITLE") != 0) {
            title = getString(extras.getInt("TITLE"));
        }
        if (body == null && extras.getInt("BODY") != 0) {
            body = (extras.getInt("HEAD") != 0 ? getString(extras.getInt("HEAD")) + "\n" : "") + getString(extras.getInt("BODY"));
        }
        String button = extras.getString("BUTTON");
        DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.WARNING, title, body,
                button != null ? button : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        android.support.v7.app.AlertDialog dialog = DialogFactory.createDialog(details);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
