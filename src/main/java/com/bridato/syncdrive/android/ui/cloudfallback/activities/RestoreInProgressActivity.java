/*
 * Screen that follows a cloud restore, filling the in-progress base activity's hooks with restore
 * texts and outcomes. onCreate lets the base build the views, sets the ETA and status texts, then
 * starts monitoring. A finished transfer opens RestoreCompletedActivity, and a status change
 * cleans up and opens RestoreStoppedSummaryActivity. onTransferCompleted shows a warning whose
 * button can cancel the transfer. Restore is allowed and auto-resume is not, while a lost transfer
 * and the other empty hooks do nothing.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTargetTransferInProgressActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

public class RestoreInProgressActivity extends AbstractTargetTransferInProgressActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // etaTextView and statusTextView are base-class fields used without checks, so
        // super.onCreate must have assigned them.
        etaTextView.setText(R.string.x);
        statusTextView.setText(R.string.D);
        // The restore runs in the transfer service; this screen starts it and follows its progress.
        startTransferMonitoring();
    }

    @Override
    protected final Object getLogTag()
    {
        return "MCT_CloudRestoreProgress";
    }

    @Override
    protected final boolean isAutoResumeAllowed()
    {
        return false;
    }

    @Override
    protected final void initProgressViews()
    {
        super.initProgressViews();
        // Both the remaining-size label and its value are hidden. The label is checked for null
        // but remainingSizeView is not, so super.initProgressViews must have set it.
        TextView remainingSizeLabel = (TextView) findViewById(R.id.bT);
        if(null != remainingSizeLabel)
        {
            remainingSizeLabel.setVisibility(View.GONE);
        }
        remainingSizeView.setVisibility(View.GONE);
    }

    @Override
    protected final void setupViews()
    {
        // Same layout as the upload screen, but the two label texts that the upload screen sets
        // are left untouched here.
        setContentView(R.layout.m);
        onEnabledChanged(true);
        etaSuffix = getString(R.string.dE);
    }

    @Override
    protected final void onEnabledChanged(boolean enabled)
    {
        if (enabled)
        {
            setActionBarTitle(R.string.K);
        }
        else
        {
            Resources res = getResources();
            String msg = res.getString(R.string.I);
            setActionBarTitle(msg);
        }
    }

    @Override
    protected final int[] getStatusMessageIds()
    {
        return new int[] { R.string.B, R.string.C };
    }

    @Override
    protected final void onCorruptedError()
    {
    }

    @Override
    protected final void onTransferDoneWithShortcuts()
    {
    }


    @Override
    protected final void onTransferDone()
    {
        startActivityAndFinish(RestoreCompletedActivity.class);
    }

    @Override
    protected final void onStatusChanged(int status)
    {
        // The transfer is cleaned up before leaving, which the upload screen's onStatusChanged
        // does not do. The status value is not read.
        cleanUpTransfer();
        startActivityAndFinish(RestoreStoppedSummaryActivity.class);
    }

    @Override
    protected final void onTransferCompleted()
    {
        // The gP button comes first here and carries the listener, and the fO button comes last
        // with none, the reverse of the upload screen's argument order.
        AlertDialog alertDialog = DialogFactory.createAlertDialog(new DialogDetails(this, MessageType.WARNING,
                getString(R.string.y), getString(R.string.z), getString(R.string.gP),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The toast appears and then cancelTransfer runs with code 205. Unlike the
                        // upload dialog, no summary screen is opened from here.
                        Toast.makeText(RestoreInProgressActivity.this,
                                getString(R.string.A),
                                Toast.LENGTH_SHORT)
                        .show();
                        RestoreInProgressActivity.this.cancelTransfer(205);
                    }
                }, getString(R.string.fO), null));
        alertDialog.setOwnerActivity(this);
        alertDialog.show();
    }

    @Override
    protected final void onTransferLost()
    {
    }

    @Override
    protected final boolean isRestoreAllowed()
    {
        return true;
    }

    @Override
    protected final void onAppRecommendationDeclined()
    {
    }

}
