/*
 * Summary screen shown after a cloud restore finishes. onCreate writes a title into a view found
 * in the window's decor, but only when an action bar exists and that view is present. A boolean
 * resource decides what the action button does. It either optionally toggles mobile data on a
 * background thread, starts in-app feedback and finishes, or it cleans up the transfer and opens
 * the home screen.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackAsyncTask;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;

public class RestoreCompletedActivity extends AbstractTransferSummaryActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (null != getSupportActionBar())
        {
            TextView viewTitle = ((TextView) getWindow().getDecorView()
                    .findViewById(R.id.y));
            if(null != viewTitle)
            {
                viewTitle.setText(R.string.I);
                viewTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.l;
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        if (viewId == R.id.action_button)
        {
            if(getResources().getBoolean(R.bool.as))
            {
                if(getResources().getBoolean(R.bool.av))
                {
                    // toggleMobileDataIfNeeded runs on a new thread so the click handler does not
                    // wait for it. The thread is started and not joined, so finish() below can run
                    // before the thread ends.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            toggleMobileDataIfNeeded(mAutoConnectionHandler, true, false);

                        }
                        }).start();
                }

                // Show in app feedback and close activity
                new InAppFeedbackAsyncTask(mLog, getApplicationContext(), mPreferencesEndPoint, 1)
                        .executeTask(new MobileContentTransfer[] { mMobileContentTransfer });
                finish();
            } else {
                cleanUpTransfer();
                SyncDrive.openHomeScreen(this);
            }
        }
    }

    @Override
    protected final Object getLogTag()
    {
        return "MCT_CloudRestoreCompleted";
    }

}
