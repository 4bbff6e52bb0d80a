/*
 * Shown when the server has stopped the transfer. It reuses the dialog layout but hides its title,
 * message, buttons and one container. In their place it shows a warning alert whose single button
 * finishes the activity. It also broadcasts a server-cancelled action, choosing the OTG variant
 * when an OTG device is attached. If the intent asks for it, it first exits the application.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.otg.OTGManager;

import javax.inject.Inject;

public class ServerTransferStoppedActivity extends BaseActivity {

    @Inject
    protected DialogFactory mDialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z);
        // The extra must be both present and true; a missing extra reads as false.
        if (getIntent().hasExtra("is_app_exit") &&
                getIntent().getBooleanExtra("is_app_exit", false)) {
            // The rest of onCreate still runs after this call.
            SyncDrive.exitApplication(this.getApplicationContext());
        }

        ((DialogTitle) findViewById(R.id.bJ)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.R)).setVisibility(View.GONE);
        ((DialogButtons) findViewById(R.id.w)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.Q)).setVisibility(View.GONE);

        // onCreate runs on the UI thread, and runOnUiThread runs the task at once when called from
        // that thread, so the alert is shown during onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = getString(R.string.bl);
                String message = getString(R.string.bQ);
                AlertDialogUtil.showAlertDialog(DialogDetails.MessageType.WARNING,
                        mDialogFactory, ServerTransferStoppedActivity.this, title, message,null, null,
                        getString(R.string.fR), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The alert's single button closes the activity.
                                finish();
                            }
                        }, null, false);
            }
        });

        Intent intent;
        // An attached OTG device selects the otg-prefixed action, so the cancellation goes to the
        // OTG flow; otherwise the plain action is sent.
        if (OTGManager.initialize(getApplicationContext(), mLog, null).hasDevice()) {
            intent = new Intent("com.bridato.syncdrive.android.ui.otg.SERVER_CANCELLED_TRANSFER");
        } else {
            intent = new Intent("com.bridato.syncdrive.android.ui.SERVER_CANCELLED_TRANSFER");
        }
        MCTBroadcastManager.getInstance(this);
        MCTBroadcastManager.sendBroadcast(intent);
    }
}
