/*
 * Screen that follows a content upload, filling the template hooks of the in-progress base
 * activity with upload texts and outcomes. onCreate lets the base set up and then starts
 * monitoring, after which the base calls the hooks as the transfer advances. A finished transfer
 * opens the end summary, while a status change or the cancel button in the onTransferCompleted
 * warning leads to the stopped summary. A lost transfer shows a message, and restore and
 * auto-resume are both turned off.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTargetTransferInProgressActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

import javax.inject.Inject;

public class ContentUploadInProgressActivity extends AbstractTargetTransferInProgressActivity
{
    private static final String TAG = "ContentUploadInProgressActivity";
    @Inject
    DialogFactory mDialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.L);
        // The upload runs in the transfer service; this screen starts it and follows its progress.
        startTransferMonitoring();
    }

    @Override
    protected final Object getLogTag()
    {
        return "MCT_ContentUploadInProgress";
    }

    @Override
    protected final void setupViews()
    {
        // The layout is inflated before the findViewById calls below, and onEnabledChanged(true)
        // sets the same title that onCreate sets.
        setContentView(R.layout.m);
        onEnabledChanged(true);
        setActionBarTitle(R.string.L);
        ((TextView) findViewById(R.id.bT)).setText(R.string.U);
        ((TextView) findViewById(R.id.at)).setText(R.string.T);
        etaSuffix = getString(R.string.dE);
    }

    @Override
    protected final void initProgressViews()
    {
        super.initProgressViews();
        // Runs after the base has initialised the progress views, so the remaining-size value
        // stays hidden on this screen. Nothing happens when the view is null.
        if (remainingSizeView != null)
        {
            remainingSizeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final int[] getStatusMessageIds()
    {
        return new int[] { R.string.R, R.string.O };
    }

    @Override
    protected final boolean isRestoreAllowed()
    {
        return false;
    }

    @Override
    protected final void onTransferLost()
    {
        // runOnUiThread posts the work to the main thread, where UI calls must run; if the caller
        // is already on that thread, it runs at once.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mLog.d(TAG, "showConnectionLostDialog");
                String title = ContentUploadInProgressActivity.this.getString(R.string.ef);
                String message = ContentUploadInProgressActivity.this.getString(R.string.ee);
                ContentUploadInProgressActivity.this.showMessage(title, message);
            }
        });
    }

    @Override
    protected final void onEnabledChanged(boolean enabled)
    {
        // When enabled, the normal title is restored; when disabled, a different title string is
        // read through Resources.
        if (enabled)
        {
            setActionBarTitle(R.string.L);
        }
        else
        {
            Resources res = getResources();
            String msg = res.getString(R.string.M);
            setActionBarTitle(msg);
        }
    }

    @Override
    protected final void onCorruptedError()
    {
    }

    @Override
    protected final boolean isAutoResumeAllowed()
    {
        return false;
    }

    @Override
    protected final void onTransferDoneWithShortcuts()
    {
    }

    @Override
    protected final void onTransferCompleted()
    {
        // The button with the gP text carries the listener. The fO button is given a null
        // listener, so it triggers no action of its own here.
        AlertDialog alertDialog = DialogFactory.createAlertDialog(new DialogDetails(this, MessageType.WARNING,
                getString(R.string.H), getString(R.string.G), getString(R.string.fO), null,
                getString(R.string.gP),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Code 205 is the same one the restore screen's cancel uses. After
                        // cancelling, updateButtonsVisibility sends the update event and opens the
                        // stopped summary.
                        ContentUploadInProgressActivity.this.cancelTransfer(205);
                        updateButtonsVisibility(true);
                    }
                }));
        alertDialog.setOwnerActivity(this);
        alertDialog.show();
    }

    // Opens the stopped summary for a cancelled upload
    protected final void updateButtonsVisibility(boolean showCancel)
    {
        Intent starter = new Intent(getApplicationContext(),
                ContentUploadStoppedSummaryActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing stopped-summary instance and removes the
        // activities above it. NEW_TASK is needed because the intent is built from the application
        // context.
        starter.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Sends event 13, the same event onStatusChanged sends before it leaves.
        MctUpdateBroadcast.sendEvent(this, 13);
        starter.putExtra("transfer_cancelled", true);
        startActivity(starter);
    }

    @Override
    protected final void onTransferDone()
    {
        // This screen is finished after the end summary starts, unlike updateButtonsVisibility,
        // which starts the stopped summary without finishing.
        startActivityAndFinish(ContentUploadEndSummaryActivity.class);
    }

    @Override
    protected final void onStatusChanged(int status)
    {
        // Any status change is handled as a stop, because the status value is never inspected.
        MctUpdateBroadcast.sendEvent(this, 13);
        startActivityAndFinish(ContentUploadStoppedSummaryActivity.class);
    }

    @Override
    protected final void onAppRecommendationDeclined()
    {
    }
}
