/*
 * Summary screen shown after a content upload stops. The base class drives setup: onCreate sets
 * the title, and initViews fills in the message and the action button text. Tapping the action
 * button returns to the home screen, and clicks on any other view are ignored.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;

public class ContentUploadStoppedSummaryActivity extends AbstractTransferSummaryActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String msg = getResources().getString(R.string.M);
        setActionBarTitle(msg);
    }

    @Override
    protected final void initViews()
    {
        // super.initViews runs first. The findViewById results are used without null checks, so
        // the layout from getLayoutResId must contain both ids.
        super.initViews();
        final TextView imageSummaryMessage = (TextView) findViewById(R.id.aY);
        imageSummaryMessage.setText(R.string.S);
        final TextView actionButton = (TextView) findViewById(R.id.action_button);
        actionButton.setText(R.string.af);
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        if (viewId == R.id.action_button)
        {
            SyncDrive.openHomeScreen(this);
        }
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.n;
    }

    @Override
    protected final Object getLogTag()
    {
        return "MCT_CloudUploadStopped";
    }

}
