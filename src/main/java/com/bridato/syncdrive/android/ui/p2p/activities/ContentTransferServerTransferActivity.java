/*
 * Runs the source side of the non-OTG in-progress transfer screen. Unlike the OTG screen, its
 * inactivity and cancel receivers live from onCreate to onDestroy, so those broadcasts are handled
 * even while it is paused or stopped, and it has no start-transfer receiver. Cancelling stops the
 * transfer and the animated view, and progress text combines a category title with two counts.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSourceTransferInProgressActivity;
import com.minonia.mct.sdk.MCTBroadcastManager;

public class ContentTransferServerTransferActivity extends AbstractSourceTransferInProgressActivity implements Constants {

    /**
     * Null means not registered. onCreate fills both fields, and onDestroy unregisters and clears
     * them.
     */
    BroadcastReceiver serverCancelledReceiver = null;
    BroadcastReceiver serverInactivityReceiver;

    // Lets the inactivity runnable reach the completed state; always passes true
    static void showCompletedState(ContentTransferServerTransferActivity activity, boolean complete) {
        activity.showCompletedState(true);
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_TransferProgressSource";
    }

    @Override
    protected final boolean isRestoreAllowed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.transfer_title);
        setActionBarElevation(false);
        hideBackIcons();

        if (serverInactivityReceiver == null) {
            serverInactivityReceiver = new ContentTransferServerTransferActivity$1(this);
            MCTBroadcastManager.getInstance(getApplicationContext());
            MCTBroadcastManager.registerReceiver(serverInactivityReceiver, new IntentFilter(
                    "com.minonia.p2p.ACTION_SERVER_INACTIVITY"));
        }
        // The cancel action here is ...android.ui.SERVER_CANCELLED_TRANSFER. It differs from the
        // OTG screen's ...android.ui.otg.SERVER_CANCELLED_TRANSFER, so each screen reacts only to
        // its own cancel broadcast.
        if (serverCancelledReceiver == null) {
            serverCancelledReceiver = new ContentTransferServerTransferActivity$2(this);
            MCTBroadcastManager.getInstance(getApplicationContext());
            MCTBroadcastManager.registerReceiver(serverCancelledReceiver, new IntentFilter(
                    "com.bridato.syncdrive.android.ui.SERVER_CANCELLED_TRANSFER"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        beginInstrumentation("SourceTransferringContentView");
    }

    @Override
    protected final IntentFilter createProgressIntentFilter() {
        return new IntentFilter("com.minonia.p2p.ACTION_GLOBAL_PROGRESS");
    }

    @Override
    protected final void onCorruptedError() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serverInactivityReceiver != null) {
            MCTBroadcastManager.getInstance(getApplicationContext());
            MCTBroadcastManager.unregisterReceiver(serverInactivityReceiver);
            serverInactivityReceiver = null;
        }
        if (serverCancelledReceiver != null) {
            MCTBroadcastManager.getInstance(getApplicationContext());
            MCTBroadcastManager.unregisterReceiver(serverCancelledReceiver);
            serverCancelledReceiver = null;
        }
    }

    @Override
    protected final void showTransferCancelled() {
        // There is no video branch here, unlike the OTG screen's cancel.
        stopTransferAsync();
        hideProgress();
        stopAnimatedView();
    }

    @Override
    protected final String formatProgressText(String humanFileName, int progress, int total) {
        // For example, with progress 3 and total 10, transfer_progress_format receives
        // getCategoryTitle(humanFileName), 3 and 10 as its three arguments.
        return getString(R.string.transfer_progress_format, getCategoryTitle(humanFileName), Integer.valueOf(progress),
                Integer.valueOf(total));
    }

    @Override
    protected final String getStatusMessage() {
        return getString(R.string.transfer_status_text);
    }

    @Override
    public final void resumeTransfer() throws RemoteException {
        // Nothing to do
    }

    @Override
    protected final boolean isAutoResumeAllowed() {
        // Auto-resume is allowed although isRestoreAllowed returns false, and resumeTransfer does
        // nothing.
        return true;
    }

}
