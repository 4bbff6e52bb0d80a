/*
 * Target-side screen where the user picks categories of content from the source, and the selection
 * is checked against free download space before the transfer screen opens. onCreate calls
 * checkEnableTransferButton, which starts the retrieval thread; its result goes to
 * handleFullContentRetrieved, which rebuilds the adapter. The transfer button runs startTransfer,
 * whose thread either continues at once or waits for the retrieval. Both paths meet in
 * onInventoryRetrieved, whose UI runnable calls continueTransferAfterContentRetrieved to recheck
 * space, apply the selection and launch. transferStarted, inventoryLoaded and inventoryRunning are
 * shared by the UI thread, these worker threads and deviceRemoved, and decide which path runs.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.mtp.MtpDevice;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectDynamicContentActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.p2p.DataCollectionPopulator;
import com.minonia.mct.sdk.Mct;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.mct.utils.MctUtils;
import com.minonia.p2p.containers.FileShareContent;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.storage.DataStorage;
import com.minonia.storage.factory.FileFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class ClientDynamicInventorySelectionActivity extends AbstractSelectDynamicContentActivity {

    /**
     * Filled by the inject adapter; onCreate uses it to create the per-device download folder.
     */
    @Inject
    FileFactory mFileFactory;

    /**
     * Its download root is used for that folder and for both free-space checks.
     */
    @Inject
    DataStorage mDataStorage;

    /**
     * Atomic because the retrieval thread sets it while deviceRemoved reads it to decide whether
     * to cancel OTG. Only checkEnableTransferButton resets it to false.
     */
    AtomicBoolean inventoryRunning = new AtomicBoolean(false);
    /** Set while the selection fits and the transfer may start; read by the transfer runnable. */
    static volatile boolean inventoryReady;
    /** Free space left once the selection is received (bytes; zero or less when it does not fit). */
    long remainingSpace;
    /** When the current inventory retrieval started (ms). */
    long retrievalSession;
    /** The dialog waiting to be shown once the screen is back (cleared by clearPendingDialog). */
    static String pendingDialogId;
    /**
     * Set by deviceRemoved whenever iOS OTG is not active; the retrieval thread checks it before
     * each step and finishes the activity instead of going on.
     */
    boolean androidDeviceRemoved = false;
    /**
     * Set by deviceRemoved when an iOS device goes away before the inventory is loaded; a failed
     * retrieval then shows the bg and eg texts unless an earlier exit-code case matches.
     */
    boolean iosRetrievingContent = false;

    /**
     * The app label, set in onCreate; it names the download subfolder and is the format argument
     * of the bu and bd texts.
     */
    String deviceName;

    @Override
    protected final int getProgressType() {
        return 10;
    }

    @Override
    protected final boolean isMediaIncluded() {
        return getResources().getBoolean(R.bool.aA);
    }

    @Override
    protected final int getTransferLimitMb() {
        return getResources().getInteger(R.integer.n);
    }

    @Override
    protected final void onScanFinished() {
    }

    @Override
    protected final void initViews() {
        super.initViews();
        spinner.setEntries(getBaseContext(), R.array.j, R.array.k);
        // The starting entry comes from an integer resource; its value is read back in
        // continueTransferAfterContentRetrieved as the time span.
        spinner.setSelection(getResources().getInteger(R.integer.e));
    }

    @Override
    protected final void onScanStarted() {
    }

    /**
     * Always false in iOS OTG mode; otherwise a boolean resource decides.
     */
    @Override
    protected final boolean isScanningEnabled() {
        return !isIosOtgModeActive() && getResources().getBoolean(R.bool.an);
    }

    @Override
    protected final List<TransferableCategory> getTransferableCategories(final int timeSpan) {
        return mMobileContentTransfer.getCategories(timeSpan, false);
    }

    @Override
    protected final Map<String, Item> getItemMap() {
        return mMobileContentTransfer.getItems();
    }

    /**
     * Only records the span as time_line_days; the categories get the span through
     * setCategorySelected in continueTransferAfterContentRetrieved.
     */
    @Override
    protected final void applyTimeSpan(final int timeSpan) {
        mDataCollectionWrapper.getCollection().getApplication().putInt("time_line_days",
                timeSpan);
    }

    protected final void showStatusMessage(String message) {
    }

    @Override
    protected final void updateSelection(MctSelection selection) {
    }

    protected final String getSubtitle() {
        return null;
    }

    public final void onSessionReady() {
    }

    public final void onProgressChanged(int progress) {
    }

    /**
     * Returns whether the transfer may proceed. It always returns true
     * in fileSharing mode, and otherwise returns the result of allowTransfer. It also refreshes
     * the size, ETA and warning views, and sets inventoryReady, which the transfer runnable reads.
     */
    @Override
    protected final boolean isTransferAllowed() {
        // Overwrites the inherited pendingTransferSize with the current selection size on each
        // call.
        pendingTransferSize = adapter.getSizeInBytes();
        final String formattedEta = getEtaTimeString(pendingTransferSize);
        final String formattedSpace = MobileContentTransferUtils.formatSize(pendingTransferSize);
        this.mLog.d("MCT-UI-ClientDynamicInventorySelection", "calc required Size=%s, %dB, ETA=%s", formattedSpace, pendingTransferSize,
                formattedEta);
        sizeView.setText(formattedEta);
        summaryView.setText(formattedSpace);
        this.warningView.setText(getString(R.string.bN) + formattedSpace);

        boolean allow = true;
        long estimatedTime = 0;
        if (fileSharing) {
            // No free-space check in iOS OTG mode; the colour below then follows getInitialEta.
            estimatedTime = getInitialEta();
            inventoryReady = true;
        } else {
            // Outside iOS OTG the flag is cleared whatever the space check says, so the transfer
            // runnable then goes by inventoryLoaded.
            inventoryReady = false;
            // Can go negative: 5,000,000,000 bytes free with 6,000,000,000 selected gives
            // -1,000,000,000.
            remainingSpace = mMobileContentTransferUtils.getFreeSpace(new File(mDataStorage.getDownloadRoot("MCT-UI-ClientDynamicInventorySelection"))) - pendingTransferSize;
            this.mLog.d("MCT-UI-ClientDynamicInventorySelection", "remainingSpace: %d", remainingSpace);
            if (hasLimitConfig) {
                // The info view changes only when a limit is configured and space remains, so
                // otherwise it keeps its previous text.
                if (remainingSpace > 0) {
                    final String formatted = MobileContentTransferUtils.formatSize(remainingSpace > 0 ? remainingSpace : 0);
                    infoView.setText(formatted);
                }
            }
            // With nothing left no ETA is computed, so estimatedTime stays 0 and the colour
            // depends on the ETA text alone.
            if (remainingSpace > 0) {
                estimatedTime = etaCalculator.calculateMilliseconds(pendingTransferSize);
            }

            // allowTransfer alone decides, from both the remainder and the size.
            allow = allowTransfer(remainingSpace, pendingTransferSize);
        }
        // The colour is set only when there is an estimate or ETA text. Bands: up to 600000 ms (10
        // minutes) uses h, up to 1200000 ms (20 minutes) j, above that i, and no estimate keeps h.
        // Example: 900000 ms gives j.
        if (estimatedTime > 0 || formattedEta.length() > 0) {
            int color = Color.parseColor(getString(Integer.parseInt(String.valueOf(R.color.h))));
            if (estimatedTime > 0 && estimatedTime <= 600000L) {
                color = Color.parseColor(getString(Integer.parseInt(String.valueOf(R.color.h))));
            } else if (estimatedTime > 600000L && estimatedTime <= 1200000L) {
                color = Color.parseColor(getString(Integer.parseInt(String.valueOf(R.color.j))));
            } else if (estimatedTime > 1200000L) {
                color = Color.parseColor(getString(Integer.parseInt(String.valueOf(R.color.i))));
            }
            statusView.setTextColor(color);
            sizeView.setTextColor(color);
        }
        return allow;
    }

    @Override
    public final String formatTime(long min) {
        final String valueInMb = MobileContentTransferUtils.formatSize(min);
        this.mLog.d("MCT-UI-ClientDynamicInventorySelection", "Required Size: %s", valueInMb);
        return valueInMb;
    }

    @Override
    protected final String formatSize(long bytes) {
        return getString(R.string.ca);
    }

    @Override
    public void sourceModeStarted() {
    }

    @Override
    public void sourceModeStopped() {
    }

    @Override
    public final void startInitialization() {
        super.startInitialization();
    }

    @Override
    protected final void startTransfer() {
        this.mLog.d("MCT-UI-ClientDynamicInventorySelection", "prepare transfer");
        // Set before the thread starts, so a retrieval that finishes later sees it in
        // handleFullContentRetrieved and continues without another press; disabling the button
        // keeps a second press from starting a second thread.
        transferStarted.set(true);
        transferButton.setEnabled(false);
        runOnUiThread(new ClientDynamicInventorySelectionActivity$2(this));
        // The decision runs on a new thread ($3); only its progress message is posted to the UI
        // thread.
        new Thread(new ClientDynamicInventorySelectionActivity$3(this)).start();
    }


    /**
     * Reached from the $3 thread or from handleFullContentRetrieved; loadAdapterFinal(false) runs
     * on the calling thread, the connection end time is recorded, and the view work is posted to
     * $4.
     */
    final void onInventoryRetrieved() {
        mLog.d("MCT-UI-ClientDynamicInventorySelection", "INVENTORY RETRIEVAL HAS FINISHED, HANDLING TRANSFER");
        loadAdapterFinal(false);
        mDataCollectionWrapper.getCollection().getNetworking().putLong("connection_end", System.currentTimeMillis());

        runOnUiThread(new ClientDynamicInventorySelectionActivity$4(this));

    }

    /**
     * Runs on the UI thread from the runnable posted by onInventoryRetrieved. It rechecks space against
     * the final selection and, if allowed, records the start date, payload and initial ETA. It
     * then pushes the category choices and launches the in-progress screen. Returning false leaves
     * the user on this screen.
     */
    static boolean continueTransferAfterContentRetrieved(final ClientDynamicInventorySelectionActivity activity) {
        // The spinner value is the time span for the data collection and for every
        // setCategorySelected call below.
        final int timeSpan = activity.spinner.getSelectedValue();
        activity.applyTimeSpan(timeSpan);
        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "continueTransferAfterContentRetrieved: CHECK STORAGE SPACE");
        final long sizeInBytes = activity.adapter.getSizeInBytes();
        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "continueTransferAfterContentRetrieved needed sizeInBytes: " + sizeInBytes);

        // Free space is read again here, since the selection may have changed after
        // isTransferAllowed.
        final long availableDeviceSpace = activity.mMobileContentTransferUtils.getFreeSpace(new File(activity.mDataStorage.getDownloadRoot("MCT-UI-ClientDynamicInventorySelection")));
        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "continueTransferAfterContentRetrieved available deviceSpace: " + availableDeviceSpace);
        // Can be negative; allowTransfer decides what a shortfall means.
        long remainingSpace = availableDeviceSpace - sizeInBytes;
        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "continueTransferAfterContentRetrieved remaining remainingSpace: " + remainingSpace);
        boolean allowTransfer = activity.allowTransfer(remainingSpace, sizeInBytes);
        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "continueTransferAfterContentRetrieved allowTransfer allowed: " + allowTransfer);
        if (allowTransfer) {
            // This method runs on the UI thread from $4, so runOnUiThread runs the message at
            // once.
            activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$10(activity));
            if (!TextUtils.isEmpty(activity.mDataCollectionWrapper.getCollection().getAdditional().getString("transfer_method"))) {
                activity.mDataCollectionWrapper.getCollection().getAdditional().putString("transfer_method", activity.mDataCollectionWrapper.getCollection().getAdditional().getString("transfer_method"));
            }
            final Date startDate = new Date();
            activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "prepareTransfer(), Applying changes to local DC start_date=%s", startDate.toString());
            // The start date is written only once the transfer is allowed, together with the
            // selected payload size.
            activity.mDataCollectionWrapper.getCollection().getApplication().setStartDate(startDate);
            activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putLong("selected_payload", sizeInBytes);
            activity.pendingTransferSize = activity.adapter.getSizeInBytes();
            if (activity.fileSharing) {
                // initialEta is a static field of ContentTransferBaseActivity, not a field of this
                // instance.
                initialEta = activity.getInitialEta();
                activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "OTG initial_ETA:%d", ContentTransferBaseActivity.initialEta);
            } else {
                initialEta = etaCalculator.calculateMilliseconds(activity.pendingTransferSize);
                // A non-empty selection gets at least one second: a 40 ms estimate becomes 1000
                // ms, while a size of 0 keeps its estimate.
                if (activity.pendingTransferSize > 0 && initialEta < 1000) {
                    initialEta = 1000;
                }
            }

            activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "getEtaTimeValue sizeInBytes=%d, initial_ETA=%d",
                    sizeInBytes,
                    initialEta);
            // Recomputed from the adapter instead of reusing the selections field, so changes
            // after the button press count.
            final ArrayList<MctSelection> mctSelections = activity.filterSelections(activity.adapter.getSelectableItems(), activity.sourceOs);

            for (MctSelection selection : mctSelections) {
                // When supportedCategories is null or lacks messages.sync, that choice is split
                // into sms.sync, mms.sync and mms.sync.attachments with the same checked state;
                // every other key, and a supported messages.sync, is passed unchanged.
                if (!(activity.supportedCategories != null && activity.supportedCategories.contains(selection.getKey())) && "messages.sync".equals(selection.getKey())) {
                    String key = "sms.sync";
                    activity.mMobileContentTransfer.setCategorySelected(key, selection.isChecked(), timeSpan);
                    key = "mms.sync";
                    activity.mMobileContentTransfer.setCategorySelected(key, selection.isChecked(), timeSpan);
                    key = "mms.sync.attachments";
                    activity.mMobileContentTransfer.setCategorySelected(key, selection.isChecked(), timeSpan);
                } else {
                    activity.mMobileContentTransfer.setCategorySelected(selection.getKey(), selection.isChecked(), timeSpan);
                }
            }
            activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "Update DataCollection before starting Client-In-Progress");
            new DataCollectionPopulator(activity.mDataCollectionWrapper.getCollection(), mctSelections, activity.mLog).populateSelection();
            // Posted last, so every selection and data collection write is done before $11 opens
            // the next screen.
            activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$11(activity));
        }
        return allowTransfer;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTransferPanel();
        setActionBarTitle(R.string.fe);

        setBackClickListener();
        // Set before the folder below is created, since it forms the folder name.
        deviceName = MctUtils.getAppLabel(getApplicationContext());

        // Creates downloadRoot/deviceName, with any missing parent folders.
        mFileFactory.create(mDataStorage.getDownloadRoot("MCT-UI-ClientDynamicInventorySelection") + "/" + deviceName).mkdirs();

        showEmptyState();

        showTransferProgress();

        // Retrieval starts at once, before any button press, so startTransfer may find the
        // inventory already loaded.
        checkEnableTransferButton();
    }

    @Override
    protected final void initTransferLimit() {
        super.initTransferLimit();
        // Only a positive inherited limit is checked: a null SSID leaves it unchanged, an SSID
        // outside the whitelist sets it to 0, which the log reports as no limit, and a whitelisted
        // SSID keeps it.
        if (this.transferLimitBytes > 0) {
            final String ssid = getConnectedSsid();
            if (ssid == null) {
                mLog.d("MCT-UI-ClientDynamicInventorySelection", "SSID IS NULL, cannot determine transfer limit!");
                return;
            }
            if (!mRoutersList.isWhitelisted(ssid)) {
                this.transferLimitBytes = 0;
                mLog.d("MCT-UI-ClientDynamicInventorySelection", "SSID=" + ssid + " is NOT in the whitelist, transfer has no limit!");
            } else {
                mLog.d("MCT-UI-ClientDynamicInventorySelection", "SSID=" + ssid + " IS in the whitelist applying limit="
                        + this.transferLimitBytes);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start: the nearby state gets this SSID and session id, is reset and
        // activated, marked as target, and then given this activity.
        Mct.getInstance().setNearbySsid(getConnectedSsid());
        Mct.getInstance().setNearbySessionId(DataCollectorHandler.getAppSessionId());
        Mct.getInstance().resetNearbyState(false);
        Mct.getInstance().activateNearbyState(true);
        Mct.getInstance().setNearbyTransferType("target");
        Mct.getInstance().attachNearbyActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscribeOtg();
        beginInstrumentation("TargetPhoneTransferOptions");
        // The connection state is recomputed from isSourceConnected on every resume.
        setConnectionState(isSourceConnected() ? ConnectionState.CONNECTED : ConnectionState.IDLE);
    }

    @Override
    public void deviceAdded(UsbDevice device, MtpDevice mtpDevice) {
        mLog.d(getLogTag().toString(), "ActivityTracer : %s OTG deviceAdded %s", "MCT-UI-ClientDynamicInventorySelection",
                device.getDeviceName());
    }

    @Override
    public void deviceRemoved(UsbDevice device, MtpDevice mtpDevice) {
        mLog.d(getLogTag().toString(), "ActivityTracer : %s OTG deviceRemoved", "MCT-UI-ClientDynamicInventorySelection");
        // In iOS OTG mode nothing is cancelled: a removal after the inventory is loaded is
        // ignored, and one before it only sets iosRetrievingContent for the failure text.
        if (isIosOtgModeActive()) {
            mLog.d(getLogTag().toString(), "ActivityTracer : %s OTG deviceRemoved : ios process",
                    "MCT-UI-ClientDynamicInventorySelection");
            if (inventoryLoaded.get()) {
                mLog.d(getLogTag().toString(), "ActivityTracer : %s OTG deviceRemoved : ios FullContentRetrieved",
                        "MCT-UI-ClientDynamicInventorySelection");
                return;
            }
            mLog.d(getLogTag().toString(), "ActivityTracer : %s OTG deviceRemoved : ios RetrievingContent",
                    "MCT-UI-ClientDynamicInventorySelection");
            iosRetrievingContent = true;
            return;
        }
        mLog.d(getLogTag().toString(), "ActivityTracer : %s OTG deviceRemoved : android process",
                "MCT-UI-ClientDynamicInventorySelection");
        // Any other mode, Wi-Fi included, sets the flag that stops the retrieval thread at its
        // next check.
        androidDeviceRemoved = true;
        // While retrieval runs, the active OTG instance is cancelled and a dialog is shown instead
        // of closing.
        if (inventoryRunning.get()) {
            OTGManager.getActiveInstance().cancel();
            showDeviceRemovedDialog();
            return;
        }
        exitSelection();
    }

    final void checkEnableTransferButton() {
        // Both flags start false for each attempt; inventoryLoaded is cleared later by
        // startRetrievalSession on the new thread.
        transferStarted.set(false);
        inventoryRunning.set(false);
        // fileSharing is assigned inside the test: true only in iOS OTG mode, and the retrieval
        // thread branches on it.
        if (!(fileSharing = isIosOtgModeActive())) {
            if (isOtgModeActive()) {
                mLog.d("MCT-UI-ClientDynamicInventorySelection", "OTG MODE IS ACTIVE");
            } else {
                mLog.d("MCT-UI-ClientDynamicInventorySelection", "WIFI MODE IS ACTIVE");
            }
        } else {
            mLog.d("MCT-UI-ClientDynamicInventorySelection", "iOS-OTG MODE IS ACTIVE");
        }
        // Each call starts a separate retrieval thread.
        final Thread t = new Thread(new ClientDynamicInventorySelectionActivity$6(this));
        t.start();
    }

    /**
     * Reached from the retrieval thread, or from the media warning's OK on the UI thread, so view
     * work is posted. With content loaded it stops nearby messaging, rebuilds the adapter, records
     * content_selection 0, sets the session type and fetches remote data in the background; it
     * moves on to onInventoryRetrieved only if the button was pressed meanwhile. Without content
     * it picks the OTG or Wi-Fi failure text and posts the connection-lost alert.
     */
    static void handleFullContentRetrieved(final ClientDynamicInventorySelectionActivity activity) {
        if (activity.inventoryLoaded.get()) {
            Mct.getInstance().stopNearbyMessaging();
            activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$7(activity));
            // |= keeps file sharing mode once it is on; the FileShareContent state can only add to
            // it.
            activity.fileSharingMode |= FileShareContent.getInstance().isFileShareMode();
            activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "full content retrieved, file sharing mode = %b", activity.fileSharingMode);
            // The current choices are captured before loadAdapterFinal rebuilds the adapter. The
            // adapter is null if it was never built.
            if (activity.adapter != null) {
                activity.selections = activity.filterSelections(activity.adapter.getSelectableItems(), activity.sourceOs);
            }
            activity.loadAdapterFinal(true);

            activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$8(activity));

            activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("content_selection", 0);
            activity.setSessionType(activity.fileSharingMode);
            // Starts the remote data fetch without waiting for it, so the next step does not
            // depend on its result.
            new ClientDynamicInventorySelectionActivity$NetworkDataAsyncTask(activity, (byte) 0).execute(new Void[0]);
            // transferStarted set means the button was pressed during retrieval; the transfer then
            // goes on without a second press.
            if (activity.transferStarted.get()) {
                activity.onInventoryRetrieved();
            } else {
                activity.mLog.d("MCT-UI-ClientDynamicInventorySelection",
                        "INVENTORY RETRIEVAL HAS FINISHED, WAIT FOR USER, TRANSITION TO FULL SELECTION");
            }
        } else {
            final String title;
            final String message;
            activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "showConnectionLostDialog - SOURCE");
            // OTG failures get dr and dq with status 303; otherwise the Wi-Fi state is reset first
            // and ef and ee come with status 302.
            if (activity.isOtgModeActive()) {
                activity.mLog.e("MCT-UI-ClientDynamicInventorySelection", "Content cannot be downloaded using OTG");
                title = activity.getString(R.string.dr);
                message = activity.getString(R.string.dq);
                activity.mDataCollectionWrapper.getCollection().getOtg().putString("status", "303");
            } else {
                WifiDirectUtils.resetWifiState(activity, activity.mLog, activity.mRoutersList);
                activity.mLog.e("MCT-UI-ClientDynamicInventorySelection", "Content cannot be downloaded");
                title = activity.getString(R.string.ef);
                message = String.format(activity.getString(R.string.ee));
                activity.mDataCollectionWrapper.getCollection().getOtg().putString("status", "302");
            }
            activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$9(activity, title, message));
        }
    }

    static void showMediaEncryptedIosOtg(ClientDynamicInventorySelectionActivity activity, String title, String message) {
        // Posts $5 so the dialog is built on the UI thread; the caller is the retrieval thread.
        activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$5(activity, title, message));
    }

    // The helpers below let the runnables reach the inherited alert; the flag is ignored and true is always passed.
    static void showPairingFailedAlert(ClientDynamicInventorySelectionActivity activity, String title, String message,
            boolean closeOnConfirm) {
        activity.showMessage(title, message, true);
    }

    static void showBackupFailedAlert(ClientDynamicInventorySelectionActivity activity, String title, String message,
            boolean closeOnConfirm) {
        activity.showMessage(title, message, true);
    }

    static void showConnectionLostAlert(ClientDynamicInventorySelectionActivity activity, String title, String message,
            boolean closeOnConfirm) {
        activity.showMessage(title, message, true);
    }

    /**
     * Ignores its argument and always returns null; its only effect is clearing pendingDialogId.
     */
    static String clearPendingDialog(String value) {
        pendingDialogId = null;
        return null;
    }

    /** A new retrieval starts: nothing is loaded yet. */
    final long startRetrievalSession() {
        inventoryLoaded.set(false);
        return System.currentTimeMillis();
    }

    /** The phone on the cable went away while its content was read. */
    private void showDeviceRemovedDialog() {
        showMessage(getString(R.string.dr), getString(R.string.dq), true);
    }

    /** Nothing was being read when the cable went away: the selection screen closes. */
    private void exitSelection() {
        finish();
    }

    /** Before the transfer screen opens: the data collection gets the selection and the transfer method. */
    final void prepareLaunch() {
        setDataCollection();
        applyTransferMethod();
    }
}
