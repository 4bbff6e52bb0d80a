package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/**
 * Base of the last screen of a transfer: a title, an icon, a message and the action that closes
 * the app. Subclasses fill the views in setUpViews() and may add their own buttons in initViews().
 */
public abstract class AbstractContentTransferEndActivity extends ContentTransferBaseActivity implements View.OnClickListener {
    protected TextView titleView;
    protected ImageView iconView;
    protected TextView messageView;
    /** The single default action (R.id.action_exit); hidden where the end buttons are shown. */
    protected View defaultActionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_transfer_end);
        initViews();
        setUpViews();
        refreshViews();
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.end_title);
        iconView = (ImageView) findViewById(R.id.end_icon);
        messageView = (TextView) findViewById(R.id.end_message);
        defaultActionView = findViewById(R.id.action_exit);
        defaultActionView.setOnClickListener(this);
    }

    /** Fills title, icon and message; the default leaves the layout's texts. */
    protected void setUpViews() {
    }

    /** Called after the views are set up, and whenever the state they show changes. */
    protected void refreshViews() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_exit) {
            doExitApp();
        }
    }
}
