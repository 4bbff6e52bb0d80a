/*
 * Summary screen shown after a cloud restore stops. It shares RestoreCompletedActivity's layout
 * but sets its own title in onCreate and its own message and button text in initViews. The action
 * button only opens the home screen and does no transfer clean-up.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;

public class RestoreStoppedSummaryActivity extends AbstractTransferSummaryActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String msg = getResources().getString(R.string.J);
        setActionBarTitle(msg);
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.l;
    }

    @Override
    protected final void initViews()
    {
        // super.initViews runs first. Both views are used without null checks, so the layout must
        // contain both ids.
        super.initViews();
        ((TextView) findViewById(R.id.aY)).setText(R.string.E);
        ((TextView) findViewById(R.id.action_button)).setText(R.string.af);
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
    protected final Object getLogTag()
    {
        return "MCT_CloudRestoreStopped";
    }

}
