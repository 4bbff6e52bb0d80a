/*
 * Shows the final screen on the source side. It sets the completed title and hides the back icons.
 * When transfer_end_buttons_enabled is true, it swaps the default action view for the end-buttons
 * container and wires both buttons to onClick, which exits the app.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractContentTransferEndActivity;

public class ContentTransferServerEnd extends AbstractContentTransferEndActivity implements View.OnClickListener {
    @Override
    protected final void refreshViews() {
    }

    @Override
    protected final void initViews() {
        super.initViews();
        setActionBarTitle(R.string.transfer_complete_title);
        setActionBarElevation(false);
        hideBackIcons();
        boolean auto = getResources().getBoolean(R.bool.transfer_end_buttons_enabled);
        if (auto) {
            // Inside this branch auto is always true, so the default view gets 8 (View.GONE) and
            // the container gets 0 (View.VISIBLE). When the flag is false, the layout's own
            // visibilities stay as they are.
            defaultActionView.setVisibility(auto ? 8 : 0);
            findViewById(R.id.end_buttons_container).setVisibility(auto ? 0 : 8);
            Button actionStart = (Button) findViewById(R.id.action_start);
            actionStart.setOnClickListener(this);
            Button actionBottom = (Button) findViewById(R.id.action_bottom);
            actionBottom.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        beginInstrumentation("TransferCompleteView");
    }

    @Override
    public void onClick(View v) {
        // The exit, start and bottom buttons all exit the whole app.
        if (v.getId() == R.id.action_exit || v.getId() == R.id.action_start || v.getId() == R.id.action_bottom) {
            SyncDrive.exitApplication(getApplicationContext());
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_ExitSource";
    }
}
