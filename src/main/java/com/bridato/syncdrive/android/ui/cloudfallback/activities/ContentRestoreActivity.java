package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.app.AlertDialog;
import android.os.Bundle;

import android.view.View;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectDynamicContentActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.storage.DataStorage;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Lets the user pick content to restore from the cloud. The item list is fetched on a background
 * thread before the selection screen is initialized.
 */
public class ContentRestoreActivity extends AbstractSelectDynamicContentActivity {
    @Inject
    DataStorage mDataStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.s);
        setSubtitleRes(R.string.u);
        // The fetch makes network calls, so ContentRestoreActivity$1 runs it off the UI thread and
        // posts the result back to it.
        new Thread(new ContentRestoreActivity$1(this)).start();
    }

    @Override
    public final void startInitialization() {
        super.startInitialization();
        // The list shows the inventory fetched from the cloud by ContentRestoreActivity$1.
        inventoryLoaded.set(true);
        loadAdapterFinal(true);
    }

    @Override
    protected final boolean usesLocalStorage() {
        return true;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        this.headerView.setText(R.string.w);
        this.footerView.setText(R.string.v);
        // The status view and, below, the spinner are hidden on this screen.
        this.statusView.setVisibility(View.GONE);
        this.etaView.setText(R.string.t);
        // 0 * 1048576 is always 0, so the info view starts at a zero size until isTransferAllowed
        // sets the real figure.
        this.infoView.setText(MobileContentTransferUtils.formatSize(0 * 1048576));
        this.transferButton.setText(R.string.j);
        this.spinner.setItems(getBaseContext(), R.array.b, R.array.d);
        this.spinner.setSelection(getResources().getInteger(R.integer.a));
        this.spinner.setVisibility(View.GONE);
    }

    @Override
    protected final boolean isMediaIncluded() {
        // Media uploaded to the cloud is offered for restore too.
        return true;
    }

    @Override
    protected final boolean isCategorySelectionDisabled() {
        // Initialization waits for the cloud fetch (ContentRestoreActivity$1).
        return true;
    }

    @Override
    public final void onTransferCancelled() {
    }

    @Override
    protected final boolean isScanningEnabled() {
        return getResources().getBoolean(R.bool.an);
    }

    @Override
    protected final String formatSize(long size) {
        // The size argument is ignored. The same string resource is returned for every value.
        return getString(R.string.r);
    }

    @Override
    protected final String formatTime(long l) {
        this.mLog.log("ContentRestoreActivity[Dynamic]", "getReadableSizeTime()");
        String formattedSize = MobileContentTransferUtils.formatSize(l);
        this.mLog.log("ContentRestoreActivity[Dynamic]", "Required Size: %s", formattedSize);
        return formattedSize;
    }

    @Override
    protected final int getTransferLimitMb() {
        // Restore reports no fixed limit. isTransferAllowed measures space from the download root
        // instead of the 1000 MB used for upload.
        return 0;
    }

    @Override
    protected final List<TransferableCategory> getTransferableCategories(int groupings) {
        return this.mMobileContentTransfer.getCategories(groupings, true);
    }

    @Override
    protected final Map<String, Item> getItemMap() {
        return this.mMobileContentTransfer.getItems();
    }

    @Override
    protected final String getSourceName() {
        return "";
    }

    @Override
    protected final void onTransferResult(String restoreResult) {
    }

    @Override
    protected final void applyTimeSpan(int spanValue) {
        // The chosen span is stored as "time_line_days" in the application section of the data
        // collection.
        this.mDataCollectionWrapper.getCollection().getApplication().putInt("time_line_days", spanValue);
    }

    @Override
    protected final boolean isTransferAllowed() {
        long totalSize = this.adapter.getSizeInBytes();
        String formatSize = MobileContentTransferUtils.formatSize(totalSize);
        this.mLog.log("ContentRestoreActivity[Dynamic]", "Required Size=%s, %dB, ETA=%s", formatSize, Long.valueOf(totalSize), getEtaTimeString(totalSize));
        this.sizeView.setText(getEtaTimeString(totalSize));
        this.summaryView.setText(formatSize);
        // This is the space free on the download root's volume minus the selected total. For
        // example, 500 MB free with 200 MB selected gives 300 MB; a larger selection gives a
        // negative result.
        long remainingSpace = this.mMobileContentTransferUtils.getFreeSpace(new File(this.mDataStorage.getDownloadRoot("ContentRestoreActivity[Dynamic]"))) - totalSize;
        // A negative value is displayed as 0, but the raw value is what is logged and passed to
        // allowTransfer.
        formatSize = MobileContentTransferUtils.formatSize(remainingSpace > 0 ? remainingSpace : 0);
        this.infoView.setText(formatSize);
        this.mLog.log("ContentRestoreActivity[Dynamic]", "remainingSpace: %d", Long.valueOf(remainingSpace));
        return allowTransfer(remainingSpace, totalSize);
    }

    @Override
    public final void onTransferStatus(int status) {
    }

    @Override
    protected final void onScanStarted() {
    }

    @Override
    protected final void onScanFinished() {
    }

    @Override
    protected final void startTransfer() {
        // The start date is stamped on the UI thread before the worker thread starts.
        Date date = new Date();
        this.mLog.log("ContentRestoreActivity[Dynamic]", "prepareTransfer(), Applying changes to DB. local start_date=%s", date.toString());
        this.mDataCollectionWrapper.getCollection().getApplication().setStartDate(date);
        setSubtitleRes(R.string.u);
        // The worker is ContentRestoreActivity$3. ContentRestoreActivity$3$1 then hides progress
        // and opens RestoreInProgressActivity.
        new Thread(new ContentRestoreActivity$3(this)).start();
    }

    @Override
    protected final void showTransferWarning(MctSelection ts) {
        // The title takes the selection name. The message takes the transferred count, the name,
        // the total count, and the name again, in that order.
        AlertDialog create = DialogFactory.createAlertDialog(new DialogDetails(this, MessageType.WARNING, getString(R.string.dR, new Object[]{ts.getName()}), getString(R.string.dQ, new Object[]{Integer.valueOf(ts.getTransferred()), ts.getName(), Integer.valueOf(ts.getCount()), ts.getName()}), getString(R.string.fR), null));
        // Ties the dialog to this activity as its owner.
        create.setOwnerActivity(this);
        create.show();
    }

    // Progress listener for the cloud fetch; all callbacks are ignored.
    static ContentProgress createContentProgress(ContentRestoreActivity activity) {
        // Returns a new listener on each call, so each fetch in ContentRestoreActivity$1 gets its
        // own instance.
        return new ContentRestoreActivity$2(activity);
    }
}
