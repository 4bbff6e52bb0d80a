/*
 * Renders one progress snapshot on the UI thread, using values captured when updateProgressUi
 * built it: the sorted category array, the byte totals, the overall categories object, the current
 * category and the reported ETA. While the transfer is incomplete it refreshes the category list,
 * the free-storage label, the ETA text, the status line and the progress bar, then broadcasts a
 * status for the current category. Once the transfer is complete it fills the bar, collects
 * statistics and finishes the activity, unless the recommendation sheet is active. It reads and
 * writes static ETA state on ContentTransferBaseActivity, which all instances share.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.RestoreDetails;
import com.minonia.p2p.containers.TransferableCategory;

class AbstractTargetTransferInProgressActivity$11
        implements Runnable {
    final AbstractTargetTransferInProgressActivity activity;
    final ItemCategory[] itemCategories;
    final long totalBytes;
    final long transferredBytes;
    final AllTransferableCategories allCategories;
    final TransferableCategory category;
    final long eta;

    AbstractTargetTransferInProgressActivity$11(
            final AbstractTargetTransferInProgressActivity activity, ItemCategory[] itemCategories, final long totalBytes,
            final long transferredBytes, final AllTransferableCategories allCategories,final TransferableCategory category, final long eta) {
        this.activity = activity;
        this.itemCategories = itemCategories;
        this.totalBytes = totalBytes;
        this.transferredBytes = transferredBytes;
        this.allCategories = allCategories;
        this.category = category;
        this.eta = eta;
    }

    @Override
    public void run() {
        // This static flag is shared by all instances; the sheet dismissal listener and
        // shouldShowRecommendation set it back to true.
        if (AbstractTargetTransferInProgressActivity.adapterUpdateEnabled) {
            activity.progressAdapter.setCategories(itemCategories);
        }
        if (!this.activity.isOtgModeActive()) {
            if (activity.getResources().getBoolean(R.bool.show_available_storage)) {
                // The label shows device free space minus the bytes still to arrive, clamped at
                // zero. For example, 5 GB free, an 8 GB total and 6 GB transferred shows 3 GB.
                long remainingBytes = totalBytes - transferredBytes;
                String rootFolder = activity.mMobileContentTransferUtils.getStorageRoot()
                        .getAbsolutePath();
                String remainingText = activity.getString(R.string.available_storage_label);
                if (!TextUtils.isEmpty(rootFolder)) {
                    long availableStorage = activity.mMobileContentTransferUtils.getFreeSpace(
                            activity.mFileFactory.createFile(rootFolder));
                    availableStorage -= remainingBytes;
                    if (availableStorage <= 0) {
                        availableStorage = 0;
                    }
                    remainingText += "  " + "<b>" + MobileContentTransferUtils
                            .formatSize(availableStorage) + "</b>";
                    activity.remainingSizeView.setText(Html.fromHtml(remainingText));
                }
            }
        } else {
            activity.remainingSizeView.setVisibility(View.GONE);
        }
        // The total > 0 check keeps the ratio below from dividing by zero. An incomplete snapshot
        // with negative transferred bytes or a zero total updates nothing beyond the list and
        // storage label.
        if (!allCategories.isComplete() && transferredBytes >= 0 && totalBytes > 0) {
            int totalSize = 0;
            long transferred = transferredBytes;
            // Scale large sizes down to KB so they fit into the progress bar's int range
            if (totalBytes > Integer.MAX_VALUE) {
                // Example: 3,000,000,000 bytes becomes a max of 2,929,687. Both values are divided
                // by the same 1024, so the bar's ratio is kept.
                totalSize = (int) (totalBytes / 1024);
                transferred /= 1024;
            } else {
                totalSize = (int) totalBytes;
            }

            int transferredSize = (int) transferred;

            if (ContentTransferBaseActivity.useInitialEta) {
                // An initial ETA of 1000 ms or less is treated as not yet computed. It is
                // recalculated once from the full total and raised to a floor of 1000 ms.
                if (ContentTransferBaseActivity.initialEta <= 1000) {
                    ContentTransferBaseActivity.initialEta =
                            ContentTransferBaseActivity.etaCalculator.calculateMilliseconds(totalBytes);
                    if (totalBytes > 0 && ContentTransferBaseActivity.initialEta < 1000) {
                        ContentTransferBaseActivity.initialEta = 1000;
                    }

                }

                if (totalBytes > transferredBytes) {
                    // The initial ETA is scaled linearly by the share still to go. For example, an
                    // initialEta of 60000 ms with total 1000 and transferred 250 gives a ratio of
                    // 0.75 and an estimate of 45000 ms.
                    float remainingRatio = (float) (totalBytes - transferredBytes) / totalBytes;
                    long estimate = (long) (ContentTransferBaseActivity.initialEta * remainingRatio);
                    activity.mLog
                            .debug(AbstractTargetTransferInProgressActivity.logTag,
                                    "total=%d, transf=%d, rem=%f, IE=%d, est=%d", totalBytes,
                                    transferredBytes, remainingRatio, ContentTransferBaseActivity.initialEta,
                                    estimate);
                    // Estimates under one second are not shown, so the previous text stays.
                    if (estimate >= 1000) {
                        activity.updateEtaText(estimate, category.getTransferredFiles(), category.getCount());
                    }

                }
            } else {
                if (eta >= 1000) {
                    activity.updateEtaText(eta, category.getTransferredFiles(), category.getCount());
                }
            }
            // When enabled, a fresh estimate from calculateEta overrides whatever was just shown.
            // calculateEta also turns off the static useInitialEta, so later runs take the
            // reported-eta branch.
            if (activity.etaUpdateEnabled) {
                activity.mLog.debug(AbstractTargetTransferInProgressActivity.logTag, "updating New ETA");
                long timeInMs = System.currentTimeMillis();
                activity.updateEtaText(activity.calculateEta(), category.getTransferredFiles(), category.getCount());
            }

            String statusText = activity.getString(activity.getStatusMessageIds()[0], activity
                    .getCategoryTitle(category.getName()));
            // Special categories leave the status text and the progress bar untouched.
            if (!MobileContentTransferUtils.isSpecialCategory(category.getName())) {
                statusText += activity.getString(R.string.transfer_status_suffix);
                activity.statusTextView.setText(statusText);
                if (totalSize > 0) {
                    activity.progressBar.setMax(totalSize);
                }
                // Progress only moves forward; a value below what the bar already shows is
                // ignored.
                if (transferredSize > 0 && transferredSize > activity.progressBar.getProgress()) {
                    activity.progressBar.setProgress(transferredSize);
                }
            }

            long completedBytes = 0;
            // Completed bytes stay at zero when the remaining count is at least the category size.
            if (category.getSizeInBytes() > category.getRemaining()) {
                completedBytes = category.getSizeInBytes() - category.getRemaining();
            }
            ItemCategory itemCategory = new ItemCategory(
                    category.getName(),
                    category.getCount(),
                    category.getTransferredFiles(),
                    0,
                    category.getSizeInBytes(),
                    completedBytes);

            // A fresh single-category details object is built on each update, so each broadcast
            // carries only the current category.
            RestoreDetails restoreDetails = new AbstractTargetTransferInProgressActivity$12(activity);

            restoreDetails.putCategory(itemCategory.getName(), itemCategory);
            MctUpdateBroadcast.broadcastStatus(activity.getApplicationContext(),
                    11,
                    restoreDetails, category.getName(), "Transfer In Progress");
        } else if (allCategories.isComplete()) {
            // On completion this shows the completion view, disables cancel, then sets max 1 and
            // progress 1 so the bar reads full regardless of any earlier KB scaling.
            activity.updateButtonsVisibility(false);
            // completionPending lets finishIfComplete end the activity later, once the user
            // answers the recommendation sheet.
            activity.completionPending = true;
            activity.progressBar.setMax(1);
            activity.progressBar.setProgress(activity.progressBar.getMax());
            activity.statusTextView.setText(activity.getStatusMessageIds()[1]);
            long timeInSec = (System.currentTimeMillis() - activity.startTimeMillis) / 1000;
            activity.mLog.debug(activity.getLogTag().toString(), "UpdateProgress@@: transfer COMPLETE, total_transfer_time=%d(sec)", timeInSec);
            MctUpdateBroadcast.sendEvent(activity.getApplicationContext(), 12);
            activity.collectTransferStats();
            // While the sheet is active, finishing waits for a dismissal or a decline;
            // finishIfComplete returns early until one of them happens.
            if (activity.recommendationActive) {
                activity.mLog.debug(activity.getLogTag().toString(), "UpdateProgress@@ ");
                activity.finishIfComplete();
            } else if (!activity.completionHandled) {
                activity.completionHandled = true;
                if (activity.isAppShortcutPending()) {
                    activity.onTransferDoneWithShortcuts();
                } else {
                    activity.onTransferDone();
                    activity.uploadDataCollection();
                }
                activity.finish();
            }
        }
    }
}
