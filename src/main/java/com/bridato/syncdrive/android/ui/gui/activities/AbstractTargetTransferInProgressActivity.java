/*
 * Base activity for the receiving side's transfer progress screen. initProgressViews wires the
 * views and the category list adapter, plus an app recommendation bottom sheet when resources
 * enable it. updateProgressUi turns each progress report into a sorted category array for a
 * UI-thread runnable that draws progress and handles completion. Completion and the user's
 * recommendation answer can arrive in either order, and four flags let finishIfComplete run the
 * done callbacks and finish at most once. Recommendation state persists in the preferences
 * endpoint under recommend_status, recommendation_completed and download_app_stop.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.custom.CandyStripeProgressBar;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.adapters.ApplicationRecomendationAdapter;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.ui.adapters.ContentProgressAdapter;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.storage.factory.FileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractTargetTransferInProgressActivity extends AbstractTransferInProgressActivity {

    public static final String logTag= AbstractTargetTransferInProgressActivity.class.getSimpleName();
    /**
     * Titles of categories still pending, rebuilt on each progress update.
     */
    protected List<String> pendingCategoryNames;
    protected long lastProgressTime;
    protected long lastEtaUpdateTime;
    /**
     * This and totalBytes hold the latest counts from updateProgressUi; calculateEta reads them.
     */
    protected long transferredBytes;
    protected long totalBytes;
    protected ContentProgressAdapter progressAdapter;
    protected View transferProgressView;
    protected View finishedView;
    protected CandyStripeProgressBar progressBar;
    protected TextView statusTextView;
    protected TextView titleTextView;
    protected TextView etaTextView;
    protected TextView remainingSizeView;
    protected Button cancelButton;
    private ListView recommendationListView;
    ApplicationRecomendationAdapter recommendationAdapter;
    RelativeLayout recommendationLayout;
    protected ImageView closeImageView;
    protected String etaSuffix;
    /**
     * Either this flag or noSelected counts as the user having answered the recommendation.
     * finishIfComplete requires one of them and clears both.
     */
    protected boolean recommendationDismissed = false;
    protected boolean noSelected = false;
    protected  LinearLayout buttonLayout;
    protected Dialog overlayDialog;
    private ImageView recommendationCloseButton;

    /**
     * Set once the done callbacks have run, so later complete snapshots or dismissals don't repeat
     * them.
     */
    boolean completionHandled = false;
    /**
     * Set by the progress runnable when the transfer reports complete; finishIfComplete acts only
     * while it is true.
     */
    boolean completionPending = false;
    protected List<String>  recommendedAppNames;

	/**
	 * Latched true once any progress report says app shortcuts were selected; nothing in this
	 * class resets it.
	 */
	public  boolean appShortcutSelected = false;
    BottomSheetDialog recommendationSheet;
    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject public DialogFactory mDialogFactory;
    @Inject FileFactory mFileFactory;
    public long startTimeMillis  = 0;
    private boolean cancelled = false;
    /**
     * Set by shouldShowRecommendation. When true, the completion path leaves finishing to
     * finishIfComplete.
     */
    public boolean recommendationActive = false;
    /**
     * When true, each progress update replaces the shown ETA with calculateEta's value.
     */
    public boolean etaUpdateEnabled = false;
    protected ArrayList<String> pendingApps = new ArrayList<String>();
    protected ArrayList<String> selectedApps = new ArrayList<String>();
    /**
     * Static, so it is shared across instances and survives activity recreation; it gates updates
     * to the category list adapter.
     */
    public static boolean adapterUpdateEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recommendedAppNames = Arrays.asList(getResources().getStringArray(R.array.recommended_apps));
        // useInitialEta and initialEta are inherited statics, so values set here are the ones the
        // progress runnable reads.
        useInitialEta = getResources().getBoolean(R.bool.use_initial_eta);

        // Outside OTG mode, initialEta is reset to 1000 ms, which the runnable treats as not yet
        // computed. In OTG mode the existing value is kept and the initial-ETA display is forced
        // on.
        if (!isOtgModeActive()) {
            initialEta = 1000L;
        } else {
            mLog.debug(logTag, "OTG initial_ETA:" + initialEta);
            useInitialEta = true;
        }
    }

    @Override
    protected void initProgressViews() {
        // The list starts with an empty category array; updateProgressUi supplies the real ones.
        progressAdapter = new ContentProgressAdapter(new ItemCategory[0], this,
                new AbstractTargetTransferInProgressActivity$10(this));
        if (mPreferencesEndPoint != null) {
            // Resetting to -1 and not completed means shouldShowRecommendation shows the sheet
            // only if download_app_stop is set or app downloads are disabled.
            mPreferencesEndPoint.putInt("recommend_status", -1);
        }
        mPreferencesEndPoint.putBoolean("recommendation_completed", false);
        statusTextView = (TextView) findViewById(R.id.transfer_status_text);
        etaTextView = (TextView) findViewById(R.id.eta_text);
        // transferProgressView holds the completion view and finishedView holds the running view;
        // updateButtonsVisibility(true) shows the running one.
        transferProgressView = findViewById(R.id.transfer_complete_view);
        transferProgressView.setVisibility(View.INVISIBLE);
        finishedView = findViewById(R.id.transfer_running_view);
        progressBar = (CandyStripeProgressBar) findViewById(R.id.transfer_progress_bar);
        remainingSizeView = (TextView) findViewById(R.id.available_storage_text);
        titleTextView = (TextView) findViewById(R.id.title_text);

        // The OTG title is used if this session is in OTG mode or a cable transfer is active.
        if (isOtgModeActive() || isOtgConnected()) {
            titleTextView.setText(getString(R.string.otg_transfer_in_progress_title));
        } else {
            titleTextView.setText(getString(R.string.transfer_in_progress_title));
        }
        ListView progressListView = (ListView) findViewById(R.id.progress_list);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new AbstractTargetTransferInProgressActivity$1(this));

        if (getResources().getBoolean(R.bool.app_recommendation_enabled)) {
            final View view = getLayoutInflater().inflate(R.layout.app_recommendation_sheet,
                    null);
            TextView titleTextView = (TextView) view.findViewById(R.id.recommendation_title);
            if (titleTextView != null) {
                titleTextView.setText(getString(R.string.app_recommendation_title,
                        getString(R.string.app_name)));
            }
            recommendationListView = (ListView) view.findViewById(R.id.recommendation_list);
            recommendationAdapter = new ApplicationRecomendationAdapter(
                    AbstractTargetTransferInProgressActivity.this, mLog,mApiConfigManager);
            if (recommendationListView != null) {
                recommendationListView.setAdapter(recommendationAdapter);
                recommendationListView.setFocusable(true);
                recommendationListView
                        .setOnItemClickListener(new AbstractTargetTransferInProgressActivity$3(this));
                recommendationListView.invalidate();
            }

            recommendationCloseButton = (ImageView) view
                    .findViewById(R.id.recommendation_close);
            recommendationCloseButton.setOnClickListener(new AbstractTargetTransferInProgressActivity$4(this));
            cancelButton.setVisibility(View.VISIBLE);
            // This check runs after the adapter exists, because it needs the adapter's package
            // list to be non-empty.
            if (!shouldShowRecommendation()) {
                recommendationLayout = (RelativeLayout) findViewById(R.id.recommendation_layout);
                recommendationLayout.setVisibility(View.GONE);
            } else {
                recommendationLayout = (RelativeLayout) findViewById(R.id.recommendation_layout);
                recommendationLayout.setOnClickListener(new AbstractTargetTransferInProgressActivity$5(this));
                recommendationSheet = new BottomSheetDialog(this);
                recommendationSheet.setContentView(view);
                // Dismissing the sheet records the answer and may finish a completed transfer.
                recommendationSheet.setOnDismissListener(new AbstractTargetTransferInProgressActivity$6(this));
                recommendationSheet.show();
            }
            // With recommendations enabled, the cancel button and button bar end up hidden
            // whichever way the sheet decision went.
            cancelButton.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        } else {
            recommendationLayout = (RelativeLayout) findViewById(R.id.recommendation_layout);
            recommendationLayout.setVisibility(View.GONE);
            if (getResources().getBoolean(R.bool.hide_cancel_button)) {
                cancelButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            } else {
                buttonLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            }
        }
        closeImageView = (ImageView) findViewById(R.id.close_image);
        closeImageView.setOnClickListener(new AbstractTargetTransferInProgressActivity$2(this));

        progressListView.setAdapter(progressAdapter);
    }

    protected abstract void onStatusChanged(int status);
    protected abstract void onEnabledChanged(boolean enabled);

    protected abstract void onTransferCompleted();

    protected abstract void onTransferDone();
    protected abstract void onTransferDoneWithShortcuts();

    /**
     * Must return at least two string ids. Index 0 is a format that takes the current category
     * title while in progress; index 1 is the completion message.
     */
    protected abstract int[] getStatusMessageIds();


    /**
     * The back key is ignored, so this screen can't be left with it during a transfer.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Dismissing the sheet here keeps the dialog from outliving the activity window.
        if (recommendationSheet != null) {
            recommendationSheet.dismiss();
            recommendationSheet = null;
        }
        super.onDestroy();
    }

    final void reportRecommendationStatus() {
        mPreferencesEndPoint.getInt(
                "recommend_status", 0);
        // Status is -1 only when the selected list is non-null and empty; a null list counts as
        // accepted.
        int status = selectedApps !=null && selectedApps.size() == 0 ? -1 : 1;
        // A decline marks the recommendation completed. An acceptance leaves it not completed and
        // stores the chosen apps joined by commas, e.g. "a,b".
        if (status == -1) {
            mPreferencesEndPoint.putInt("recommend_status",
                    -1);
            mPreferencesEndPoint.putBoolean("recommendation_completed", true);
            setAdditionalValue("appRecommendation",
                    getResources().getString(R.string.app_recommendation_declined));
        } else {
            mPreferencesEndPoint.putInt("recommend_status",
                    1);
            mPreferencesEndPoint.putBoolean("recommendation_completed", false);
            setAdditionalValue("selectedapp",
                    StringUtils.join(selectedApps, ','));
            setAdditionalValue("appRecommendation",
                    getResources().getString(R.string.app_recommendation_accepted));
        }
    }

    /**
     * Records a decline at most once, and only if the user has neither dismissed nor answered the
     * sheet.
     */
    protected final void handleNothingSelected() {
        mLog.debug(getLogTag().toString(), "nothingSelected @@" + noSelected + " : " + recommendationDismissed);
        if (getResources().getBoolean(R.bool.app_recommendation_enabled) && !recommendationDismissed && !noSelected) {
            noSelected = true;
            setAdditionalValue("appRecommendation",
                    getResources().getString(R.string.app_recommendation_declined));
        }
    }

    @Override
    protected final void startTransferMonitoring() {
        super.startTransferMonitoring();
        updateButtonsVisibility(true);
        // The return value is ignored; the call is made for its effects on recommendationActive
        // and download_app_stop.
        shouldShowRecommendation();
    }

    /**
     * All of these must hold: recommendations are enabled; the recommendation is not yet completed
     * or app downloads are disabled; the adapter has at least one package; and the saved status is
     * 0, a previous stop flag is set, or downloads are disabled. When they hold, it clears
     * download_app_stop and sets recommendationActive. It never sets recommendationActive back to
     * false, so once true the result stays true.
     */
    private boolean shouldShowRecommendation() {
        int recommendationStatus = mPreferencesEndPoint.getInt(
                "recommend_status", 0);
        boolean downloadAppStop = mPreferencesEndPoint.getBoolean("download_app_stop");
        boolean recommendationCompleted = mPreferencesEndPoint
                .getBoolean("recommendation_completed");
        boolean apprecommendation = getResources().getBoolean(R.bool.app_recommendation_enabled);
        boolean download = getResources().getBoolean(R.bool.app_download_enabled);
        if (apprecommendation) {
            if (!recommendationCompleted || !download) {
                if (recommendationAdapter != null
                        && recommendationAdapter.packageNames.size() > 0) {
                    if (recommendationStatus == 0 ||
                            downloadAppStop || !download) {
                        mPreferencesEndPoint.putBoolean(
                                "download_app_stop", false);
                        recommendationActive = true;
                        AbstractTargetTransferInProgressActivity.adapterUpdateEnabled = true;
                    }
                }
            }
        }
        return recommendationActive;
    }


    /** A phone is on the cable (or its data already read), whether or not this session is in OTG mode. */
    private boolean isOtgConnected() {
        return OTGManager.isActive();
    }

    /**
     * Disables cancel first so repeated taps don't re-enter. An active cable transfer is cancelled
     * before the general async stop. Status 205 stores download_app_stop, which lets
     * shouldShowRecommendation show the sheet on a later run. The status-specific UI update is
     * posted to the UI thread.
     */
    public final void cancelTransfer(int status) {
        cancelButton.setEnabled(false);
        if (isOtgConnected()) {
            OTGManager.initialize(getApplicationContext(), mLog, null).cancelTransfer();
        }
        mLog.debug(logTag, "Transfer CANCEL, total_transfer_time=%d(sec)", (System.currentTimeMillis() - startTimeMillis)/1000);
        stopTransferAsync();
        cancelled = true;
        if (status == 205) {
            mPreferencesEndPoint.putBoolean("download_app_stop", cancelled);
        }
        runOnUiThread(new AbstractTargetTransferInProgressActivity$9(this, status));
    }

    @Override
    protected final void onTransferFinished() {
        onTransferCompleted();
    }

    /**
     * true shows the running view and enables cancel; false shows the completion view and disables
     * cancel. Subclasses receive the same flag through onEnabledChanged.
     */
    void updateButtonsVisibility(boolean showProgress) {
        transferProgressView.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
        finishedView.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
        cancelButton.setEnabled(showProgress);
        onEnabledChanged(showProgress);
    }

    /**
     * Returns true when shortcuts are enabled and selected, and the application_shortcuts.sync
     * item is either not in pending status (compared case-insensitively) or absent from the
     * standard items. In all other cases it returns false.
     */
    protected final boolean isAppShortcutPending() {
        boolean appShortcutItemPending = false;
        if (getResources().getBoolean(R.bool.app_shortcuts_enabled)) {
            if (appShortcutSelected) {
                for (Map.Entry<String, Item> pairs : mMobileContentTransfer
                        .getStandardItems().entrySet()) {
                    if ("application_shortcuts.sync".equalsIgnoreCase(pairs.getKey())) {
                        if (pairs.getValue().getStatus().equalsIgnoreCase("pending")) {
                            appShortcutItemPending = true;
                        }
                        mLog.debug(logTag, "standardItems type=%s  num=%d  status=%s pending=%b", pairs
                                .getKey(), pairs.getValue().getCount(), pairs.getValue()
                                .getStatus(), appShortcutItemPending);
                        break;
                    }
                }
                return !appShortcutItemPending;
            }
        }
        return false;
    }

    /**
     * Puts special categories first. The rest are ordered by completed bytes, with zero-completed
     * categories ahead and the others descending; e.g. 200, 0, 500 sorts as 0, 500, 200.
     */
    private class ItemCategorySortComparator implements Comparator<ItemCategory> {
        @Override
        public int compare(ItemCategory o1, ItemCategory o2) {
            if (MobileContentTransferUtils.isSpecialCategory(o1.getName())) {
                return -1;
            } else if (MobileContentTransferUtils.isSpecialCategory(o2.getName())) {
                return 1;
            }
            int sizeCheck = Long.valueOf(o1.getCompletedBytes()).compareTo(o2.getCompletedBytes());
            if (sizeCheck != 0) {
                if (o1.getCompletedBytes() == 0) {
                    sizeCheck = -1;
                } else if (o2.getCompletedBytes() == 0) {
                    sizeCheck = 1;
                } else {
                    sizeCheck = o2.getCompletedBytes() > o1.getCompletedBytes() ? 1 : -1;
                }
            }
            return sizeCheck;
        }
    }

    protected abstract void onAppRecommendationDeclined();

    /**
     * Proceeds only when completion is pending, not yet handled, and the user dismissed or
     * declined the sheet. The flags are reset before the callbacks, so a nested call returns at
     * the guard.
     */
    final void finishIfComplete() {
        if (completionHandled || !completionPending || !(recommendationDismissed || noSelected)) {
            return;
        }
        completionHandled = true;
        recommendationDismissed = false;
        noSelected = false;
        completionPending = false;
        if (isAppShortcutPending()) {
            onTransferDoneWithShortcuts();
        } else {
            onTransferDone();
            uploadDataCollection();
        }
        finish();
    }

    /**
     * Nothing is shown when totalFiles is zero or less.
     */
    final void updateEtaText(long timeInMs, int completedFiles, int totalFiles) {
        String filesText = null;
        if (getResources().getBoolean(R.bool.show_file_count)) {
            filesText = String.format("%d/%d ", completedFiles, totalFiles);
        }
        String etaDisplay;
        etaDisplay = String.format("%s %s%s", getResources().getString(R.string.eta_prefix),
                MobileContentTransferUtils.formatTime(timeInMs), etaSuffix);
        if (totalFiles > 0) {
            // initialEta replaces the given time in OTG mode before any file has completed, or
            // when the initial ETA is in use and the given time exceeds it. With useInitialEta on,
            // the display therefore never rises above initialEta.
            if ((isOtgModeActive() && completedFiles <= 0)
                    || (useInitialEta && timeInMs > initialEta)) {
                mLog.debug(logTag, "Completed files are less", timeInMs,
                       etaDisplay);
                // Values below 2, including zero and negatives, are shown as 1 ms.
                if (initialEta < 2) {
                    initialEta = 1;
                }
                etaDisplay = String.format("%s %s%s", getResources().getString(R.string.eta_prefix),
                        MobileContentTransferUtils.formatTime(initialEta), etaSuffix);
            }
            etaTextView.setText(etaDisplay);
            mLog.debug(logTag,"was displayed eta=%d, formatted=%s", timeInMs, etaDisplay);
        }
    }

    public final List<String> getPendingCategoryNames() {
        return pendingCategoryNames;
    }

    /**
     * Turns off the static useInitialEta for all later updates and recomputes from the bytes still
     * to go. Without a calculator it returns the previous initialEta unchanged.
     */
    protected final long calculateEta() {
        long remainingBytes = totalBytes - transferredBytes;
        useInitialEta = false;
        if (etaCalculator != null) {
            initialEta = etaCalculator.calculateMilliseconds(remainingBytes);
        }
        return initialEta;
    }

    @Override
    protected final void updateProgressUi(AllTransferableCategories progressList,
            final long eta, final TransferableCategory curCategory,
            final long transferredBytes, final long totalBytes) {
        // Converts the report into item categories and sorts them. The list is filtered before
        // being handed to the UI runnable as an array, and the byte counts are also stored in
        // fields for calculateEta.
        List<ItemCategory> itemCategoryList = mMobileContentTransferUtils.toItemCategories(progressList);

        Collections.sort(itemCategoryList, new ItemCategorySortComparator());
        if (progressList != null && progressList.isAppShortcutSelected()) {
            appShortcutSelected = true;
        }

        // settings.sync is dropped when the source platform resource matches the platform without
        // settings transfer.
        if (getString(R.string.source_platform).equalsIgnoreCase(
                getString(R.string.platform_without_settings_transfer))) {
            for (int j = 0; j < itemCategoryList.size(); j++) {
                if (itemCategoryList.get(j).getName().equalsIgnoreCase("settings.sync")) {
                    itemCategoryList.remove(j);
                }
            }
        }
        pendingCategoryNames = new ArrayList<String>();
        for (int i = 0; i < itemCategoryList.size(); i++) {
            // A category counts as pending only when both its files and its bytes are short of
            // their totals.
            if (itemCategoryList.get(i).getCompletedFiles() < itemCategoryList.get(i)
                    .getTotalFiles() && itemCategoryList.get(i).getCompletedBytes() <
                    itemCategoryList
                            .get(i).getTotalBytes() && !itemCategoryList.get(i).getName().equalsIgnoreCase("contacts.sync.nonTransferrable")) {
                pendingCategoryNames.add(getCategoryTitle(itemCategoryList.get(i).getName()));
            }
            // The non-transferrable contacts category is never listed. It is removed, and i steps
            // back so the item that shifts into its place is still checked.
            if(itemCategoryList.get(i).getName().equalsIgnoreCase("contacts.sync.nonTransferrable")){
                itemCategoryList.remove(i);
                i--;
            }
        }

        this.totalBytes = totalBytes;
        this.transferredBytes = transferredBytes;

        // The runnable gets an array of the filtered, sorted list.
        final ItemCategory[] itemCategories = itemCategoryList.toArray(new ItemCategory[0]);

        runOnUiThread(new AbstractTargetTransferInProgressActivity$11(this, itemCategories, totalBytes,
                transferredBytes, progressList, curCategory, eta));
    }
}
