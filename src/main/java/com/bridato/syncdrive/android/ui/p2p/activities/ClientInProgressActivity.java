/*
 * Drives the receiving side of a transfer: the base class reports loss, corruption, OTG
 * disconnects, completion and status changes, and these overrides answer with dialogs,
 * data-collection records and screen changes. The numbered runnables and listeners reach back in
 * through the package-private fields and static accessors. Each dialog path claims dialogShowing
 * on the calling thread before posting. Every status change goes through onStatusChanged, which
 * saves the stop reason to RESTORE_DETAILS, picks the next screen, then starts
 * ClientInProgressActivity$7.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.mtp.MtpDevice;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackActivity;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackCommentsFragment;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTargetTransferInProgressActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.otg.OTGManager;

import java.util.List;

/**
 * Target-side screen for an in-progress transfer. The dialogShowing flag keeps the lost, corrupted
 * and OTG-disconnected dialogs from stacking. It is cleared only by clearDialogShowing and the retry
 * listener.
 */
public class ClientInProgressActivity extends AbstractTargetTransferInProgressActivity {
    /**
     * Retries taken from the connection-lost dialog; ClientInProgressActivity$3 offers retry only
     * while this is 0 or less, so each instance retries at most once.
     */
    int retryCount = 0;
    /**
     * ETA in milliseconds from the last onTransferCompleted; the stop-dialog listeners pass it to
     * recordNewTransferEta, which stores it in seconds.
     */
    long calculatedEta = 0;
    boolean dialogShowing;
    /**
     * Last status given to onStatusChanged, forwarded to the feedback screen as stop_summary_type.
     */
    private int stopReason = 0;
    private SharedPreferences.Editor restoreEditor;
    public SharedPreferences restorePreferences;

    // Accessors used by the listener classes in this package.
    static void cancelAsStopped(ClientInProgressActivity activity, int i) {
        // Always passes 205, whatever i holds.
        activity.cancelTransfer(205);
    }

    /**
     * Static route to the private recordTransferEnd for the retry listener in
     * ClientInProgressActivity$3$2.
     */
    static void recordTransferEnd(ClientInProgressActivity activity, String s) {
        activity.recordTransferEnd(s);
    }

    /**
     * Clears the dialog guard and returns false; z is not read.
     */
    static boolean clearDialogShowing(ClientInProgressActivity activity, boolean z) {
        activity.dialogShowing = false;
        return false;
    }

    static void cancelAsPartialSuccess(ClientInProgressActivity activity, int i) {
        // Always passes 225, whatever i holds.
        activity.cancelTransfer(225);
    }

    /**
     * This and the next two helpers set etaUpdateEnabled to a fixed value and return that value; z
     * is not read.
     */
    static boolean disableEtaUpdatesOnStop(ClientInProgressActivity activity, boolean z) {
        activity.etaUpdateEnabled = false;
        return false;
    }

    static boolean disableEtaUpdatesOnPartialSuccess(ClientInProgressActivity activity, boolean z) {
        activity.etaUpdateEnabled = false;
        return false;
    }

    static boolean enableEtaUpdates(ClientInProgressActivity activity, boolean z) {
        activity.etaUpdateEnabled = true;
        return true;
    }

    /**
     * Skips restorePendingMessage when RESUME_RESTORE is set. Stamps lastEtaUpdateTime so
     * onTransferCompleted can log the time since creation. In OTG mode it initialises the OTG
     * manager and starts its transfer. Mct threads are stopped before transfer monitoring begins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPendingRestore()) {
            restorePendingMessage();
        }
        this.lastEtaUpdateTime = System.currentTimeMillis();
        if (isOtgModeActive()) {
            OTGManager.initialize(getApplicationContext(), this.mLog, null).startTransfer();
        }
        Mct.getInstance().stopThreads();
        startTransferMonitoring();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void deviceAdded(UsbDevice device, MtpDevice mtpDevice) {
        this.mLog.log("MCT_TransferProgressTarget".toString(), "ActivityTracer : ClientInProgressActivity OTG deviceAdded " + device.getDeviceName());
    }

    /**
     * In OTG mode a removed device stops the OTG transfer and shows the disconnected dialog;
     * otherwise removal counts as a lost connection. The early return keeps the two paths apart.
     */
    @Override
    public void deviceRemoved(UsbDevice device, MtpDevice mtpDevice) {
        this.mLog.log("MCT_TransferProgressTarget".toString(), "ActivityTracer : ClientInProgressActivity OTG deviceRemoved");
        if (isOtgModeActive()) {
            OTGManager.getInstance().stopTransfer();
            onOtgDeviceDisconnected();
            return;
        }
        onTransferLost();
    }

    @Override
    protected final void onOtgDeviceDisconnected() {
        // The flag is set on the calling thread before the runnable is posted, so a second event
        // arriving before the dialog appears is dropped; onCorruptedError and onTransferLost use
        // the same guard.
        if (!this.dialogShowing) {
            this.dialogShowing = true;
            runOnUiThread(new ClientInProgressActivity$1(this));
        }
    }

    @Override
    protected final void setupViews() {
        setContentView(R.layout.k);
        onEnabledChanged(true);
        this.etaSuffix = getString(R.string.dE);
        this.restorePreferences = getSharedPreferences("RESTORE_DETAILS", 0);
        this.restoreEditor = this.restorePreferences.edit();
        // Resets the saved stop reason to 0 and commits synchronously, so the stored value stays 0
        // for this transfer until onStatusChanged writes a new one.
        this.restoreEditor.putInt("TRANSFER_STOP_REASON", 0);
        this.restoreEditor.commit();
        MctUpdateBroadcast.sendEvent(getApplicationContext(), 33);
        // Baseline for every elapsed-time figure: recordTransferEnd and the lost and corrupted
        // dialogs subtract it from the current time.
        this.startTimeMillis = System.currentTimeMillis();
        this.mLog.log(this.logTag, "Start transfer time=%d (sec)", Long.valueOf(this.startTimeMillis / 1000));
    }

    @Override
    protected final void onCorruptedError() {
        if (!this.dialogShowing) {
            this.dialogShowing = true;
            runOnUiThread(new ClientInProgressActivity$2(this));
        }
    }

    @Override
    protected final void onTransferLost() {
        if (!this.dialogShowing) {
            this.dialogShowing = true;
            // The stop begins before the dialog is posted, and only when no other dialog holds the
            // guard.
            stopTransferAsync();
            runOnUiThread(new ClientInProgressActivity$3(this));
        }
    }

    /**
     * Only the disabled state calls handleNothingSelected. With R.bool.v, the done button shows
     * the upper-cased R.string.gy label and the cancel button is hidden; otherwise the secondary
     * buttons and the cancel button are shown. Either way the done button ends disabled.
     */
    @Override
    protected final void onEnabledChanged(boolean enable) {
        if (enable) {
            setStatusText(R.string.eU);
        } else {
            setStatusText(R.string.eT);
            handleNothingSelected();
        }
        if (getResources().getBoolean(R.bool.v)) {
            setButtonText(getResources().getString(R.string.gy).toUpperCase(), R.string.gy, true, false);
            if (this.cancelButton != null) {
                this.cancelButton.setVisibility(View.GONE);
            }
        } else {
            showSecondaryButtons();
            if (this.cancelButton != null) {
                this.cancelButton.setVisibility(View.VISIBLE);
            }
        }
        setActionsEnabled(false);
    }

    @Override
    protected final int[] getStatusMessageIds() {
        return new int[]{R.string.bi, R.string.bj};
    }

    /**
     * Shows the stop-transfer choice dialog; timeLapsed is only logged. The message is
     * R.string.gz, then each pending category name followed by "<br>", then the new estimate. For
     * example, categories Photos and Music give gz + "Photos<br>Music<br>" + the estimate line,
     * and a null list adds no names.
     */
    @Override
    protected final void onTransferCompleted() {
        this.lastProgressTime = System.currentTimeMillis();
        long timeLapsed = this.lastProgressTime - this.lastEtaUpdateTime;
        this.mLog.log(this.logTag, "Time reCalculation Start - Stop: " + this.lastEtaUpdateTime + "-" + this.lastProgressTime + " timeLapsed = " + timeLapsed);
        ClientInProgressActivity$4 btnListener1 = new ClientInProgressActivity$4(this);
        ClientInProgressActivity$5 btnListener2 = new ClientInProgressActivity$5(this);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getString(R.string.gz));
        List<String> titles = getPendingCategoryNames();
        int pendingCategoriesSize = titles != null ? titles.size() : 0;
        if (titles != null) {
            for (int i = 0; i < pendingCategoriesSize; i++) {
                stringBuffer.append(titles.get(i));
                stringBuffer.append("<br>");
            }
        }
        // Kept on the field so the three button listeners record the same ETA the dialog shows.
        this.calculatedEta = calculateEta();
        String newEstimate = this.mMobileContentTransferUtils.formatTime(this.calculatedEta).trim();
        this.mLog.log(this.logTag, "Time reCalculation : New Estimate : " + newEstimate);
        stringBuffer.append(getString(R.string.gA, newEstimate));
        DialogDetails details = new DialogDetails(this, MessageType.WARNING, getString(R.string.bh),
                stringBuffer.toString(), getString(R.string.i), null, getString(R.string.k), null, getString(R.string.l),
                null);
        // Positive goes to partial success (ClientInProgressActivity$5), negative resumes
        // (ClientInProgressActivity$6), and neutral stops (ClientInProgressActivity$4).
        details.setMultiButton(true);
        details.setPositiveListener(btnListener2);
        details.setNegativeListener(new ClientInProgressActivity$6(this));
        details.setNeutralListener(btnListener1);
        AlertDialog dialog = DialogFactory.createDialog(details);
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * Records the end as success before leaving the screen; the shortcut variant below does the
     * same.
     */
    @Override
    protected final void onTransferDone() {
        this.mLog.d(this.logTag, "navigateToTransferSummaryScreen");
        recordTransferEnd("success");
        startActivityAndFinish(ClientTransferSummaryActivity.class);
    }

    @Override
    protected final void onTransferDoneWithShortcuts() {
        this.mLog.d(this.logTag, "Navigating to ClientAppShortcutActivity");
        recordTransferEnd("success");
        startActivityAndFinish(ClientAppShortcutActivity.class);
    }

    /**
     * Seconds come from integer division and are cast to int, e.g. 95,700 ms gives 95.
     * transfer_status shares its key with recordNewTransferEta, so whichever runs last wins.
     */
    private void recordTransferEnd(String transferStatus) {
        long totalTransferTimeSecs = (System.currentTimeMillis() - this.startTimeMillis) / 1000;
        this.mLog.log(this.logTag, "Record transfer end: total_transfer_time=%d (sec), status=%s", Long.valueOf(totalTransferTimeSecs), transferStatus);
        this.mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("total_transfer_time", (int) totalTransferTimeSecs);
        this.mDataCollectionWrapper.getCollection().getFunctionalDuration().putString("transfer_status", transferStatus);
    }

    /**
     * prepareAndStartResume runs first. The reason is then saved and committed synchronously
     * before any screen change, and it is also recorded as an error code. Only 205 records a
     * cancel end here.
     */
    @Override
    protected final void onStatusChanged(int newStatus) {
        prepareAndStartResume();
        this.stopReason = newStatus;
        this.restorePreferences = getSharedPreferences("RESTORE_DETAILS", 0);
        this.restoreEditor = this.restorePreferences.edit();
        this.restoreEditor.putInt("TRANSFER_STOP_REASON", newStatus);
        this.restoreEditor.commit();
        this.mDataCollectionWrapper.getCollection().getErrors().recordError(newStatus);
        this.mLog.log(this.logTag, "%s = %d", "TRANSFER_STOP_REASON", Integer.valueOf(newStatus));
        if (newStatus == 205) {
            recordTransferEnd("cancel");
        }
        Intent screen;
        // Branches are tried in order. R.bool.z sends every status to onTransferDone. R.bool.L
        // with 205 opens feedback in a new task without finishing this screen. Status 201 or 211
        // goes to the summary. Any other status goes to the stopped summary in a cleared task. For
        // example, 225 with W set goes to the summary, or to the shortcut screen when a shortcut
        // is pending.
        if (getResources().getBoolean(R.bool.z)) {
            onTransferDone();
        } else if (getResources().getBoolean(R.bool.L) && newStatus == 205) {
            try {
                screen = new Intent(this, InAppFeedbackActivity.class);
                screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                screen.putExtra("name", InAppFeedbackCommentsFragment.TAG);
                screen.putExtra("feedback_type", 3);
                screen.putExtra("stop_summary_type", this.stopReason);
                startActivity(screen);
            } catch (Exception e) {
                this.mLog.log(this.logTag, "Error starting activity", new Object[]{e});
            }
        } else if (newStatus == 201 || newStatus == 211) {
            startActivityAndFinish(ClientTransferSummaryActivity.class);
        } else {
            Intent intent = new Intent(this, ClientTransferStoppedSummaryActivity.class);
            if (getResources().getBoolean(R.bool.W) && newStatus == 225) {
                if (isAppShortcutPending()) {
                    intent = new Intent(getApplicationContext(), ClientAppShortcutActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), ClientTransferSummaryActivity.class);
                }
            }
            // NEW_TASK together with CLEAR_TASK replaces the whole task with the chosen screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("stop_summary_type", newStatus);
            startActivity(intent);
        }
        // Started on every branch, the feedback one included.
        new ClientInProgressActivity$7(this).start();
    }

    /**
     * Shows a one-button warning alert, then posts a ClientInProgressActivity$8 runnable built
     * with that dialog on a new Handler, to run 10,000 ms (10 s) later. The dismiss listener,
     * ClientInProgressActivity$9, is given the same handler and runnable.
     */
    @Override
    protected final void onAppRecommendationDeclined() {
        android.app.AlertDialog popUpDialog = DialogFactory.createAlertDialog(new DialogDetails(this, MessageType.WARNING, getString(R.string.bS), getString(R.string.bW), getString(R.string.fR), null));
        popUpDialog.setOwnerActivity(this);
        popUpDialog.show();
        Handler mHandler = new Handler();
        ClientInProgressActivity$8 cancelDialog = new ClientInProgressActivity$8(this, popUpDialog);
        popUpDialog.setOnDismissListener(new ClientInProgressActivity$9(this, mHandler, cancelDialog));
        mHandler.postDelayed(cancelDialog, 10000);
    }

    /**
     * Converts the ETA to whole seconds, e.g. 90,999 ms gives 90, and writes it with the status,
     * replacing any transfer_status that an earlier recordTransferEnd stored.
     */
    static void recordNewTransferEta(ClientInProgressActivity activity, String status, long eta) {
        long etaSecs = eta / 1000L;
        activity.mLog.log(logTag, "Record new transfer eta: new ETA =%d (sec), status=%s", Long.valueOf(etaSecs), status);
        activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("new_transfer_estimate", (int) etaSecs);
        activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putString("transfer_status", status);
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_TransferProgressTarget";
    }

    /** An interrupted restore waits to be resumed (set by the restore, read on the landing page too). */
    private boolean hasPendingRestore() {
        return getSharedPreferences("RESTORE_DETAILS", 0).getBoolean("RESUME_RESTORE", false);
    }

    /** Progress updates stop once the transfer has ended (the progress receiver goes in onDestroy). */
    final void stopMonitoring() {
        etaUpdateEnabled = false;
    }

    /** The cable is no longer watched once the transfer has ended. */
    final void unregisterReceivers() {
        unsubscribeOtg();
    }

    private void setStatusText(int textId) {
        // Each view helper below does nothing when its view is absent from the current layout.
        if (statusTextView != null) {
            statusTextView.setText(textId);
        }
    }

    /** The finished view's button: its label, description, visibility and state. */
    private void setButtonText(String text, int descriptionId, boolean visible, boolean enabled) {
        Button button = (Button) findViewById(R.id.done_button);
        if (button != null) {
            button.setText(text);
            button.setContentDescription(getString(descriptionId));
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
            button.setEnabled(enabled);
        }
    }

    private void showSecondaryButtons() {
        View buttons = findViewById(R.id.button_layout);
        if (buttons != null) {
            buttons.setVisibility(View.VISIBLE);
        }
    }

    private void setActionsEnabled(boolean enabled) {
        View button = findViewById(R.id.done_button);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * The target screen takes no action when source mode starts or stops.
     */
    @Override
    public void sourceModeStarted() {
    }

    @Override
    public void sourceModeStopped() {
    }

    @Override
    protected final boolean isRestoreAllowed() {
        return true;
    }

    @Override
    protected final boolean isAutoResumeAllowed() {
        return true;
    }
}
