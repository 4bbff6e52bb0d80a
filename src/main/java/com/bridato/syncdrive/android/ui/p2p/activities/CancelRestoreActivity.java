/*
 * Dialog-styled activity that asks whether to stop the restore. Both buttons use this activity as
 * their click listener. A click on the view with id stop_restore_button stops the transfer server
 * on a worker thread, and every click closes the dialog.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

/**
 * Cancel the Restore from the Source. It shows the pop up
 * and user can cancel the restore or continue the restore.
 */
public class CancelRestoreActivity extends ContentTransferBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_restore_dialog);

        final DialogTitle dialogTitle = (DialogTitle) findViewById(R.id.dialog_title);
        dialogTitle.setTitle(R.string.cancel_restore_title);
        findViewById(R.id.dialog_message).setVisibility(View.GONE);

        final DialogButtons dialogButtons = (DialogButtons) findViewById(R.id.dialog_buttons);
        dialogButtons.setThirdButton(getString(R.string.cancel_restore_third_button), this);
        dialogButtons.setFirstButton(getString(R.string.cancel_restore_first_button), this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.stop_restore_button) {
            // The stop request runs on a new thread, so the dialog can finish at once without
            // waiting for the remote call.
            new Thread(new CancelRestoreActivity$1(this)).start();
        }
        // Finishing happens for every clicked view, whatever its id.
        finish();
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_RestoreCancel";
    }
}
