/*
 * Receives the events of one item download, one instance per downloadFile call, and feeds them
 * back into the TransferHandler. Progress writes the byte count into the ItemInfo and broadcasts
 * it. Completion marks the item transferred in the DB before broadcasting. A received Settings
 * object is applied only for the settings.sync category. Errors go through handleError, drop some
 * categories from the pending restore, and may store a stop reason or stop the whole transfer,
 * while the stop and pause polls read the handler's shared flags.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.content.Context;

import com.minonia.mct.sdk.content.transfer.db.ItemInfo;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Settings;

class DownloadCallback implements TransferCallback
{
    final TransferHandler handler;
    final ItemInfo itemInfo;
    /**
     * Passed unchanged to handleError, which forwards it to DB.setItemFailed.
     */
    final boolean isRestoring;
    /**
     * Only consulted on error, to tell a corrupted OTG source apart from other failures.
     */
    final OTGManager otgManager;

    DownloadCallback(TransferHandler handler, ItemInfo itemInfo, boolean isRestoring, OTGManager otgManager)
    {
        this.handler = handler;
        this.itemInfo = itemInfo;
        this.isRestoring = isRestoring;
        this.otgManager = otgManager;
    }

    @Override
    public final void onProgress(ProgressInfo progressInfo)
    {
        // Only partial counts are recorded: with total 1000, current 400 is stored and broadcast,
        // while current 1000 is ignored and the item is finished by onComplete instead.
        if (progressInfo != null && progressInfo.getCurrent() < progressInfo.getTotal()) {
            this.itemInfo.setTransferredBytes(progressInfo.getCurrent());
            this.handler.broadcastProgress(this.itemInfo);
        }
    }

    @Override
    public final void onError(Exception e)
    {
        this.handler.mLogger.debug("TransferHandler", "TRIGGER  broadcastError (2) from onError");
        if (this.itemInfo != null) {
            this.handler.mLogger.debug("TransferHandler",
                    "removing transfer failed restore category from restoring " + this.itemInfo.getCategoryName());
            // A failed download of any of these four categories takes it out of the
            // RestoreManager's category list before the error is recorded.
            if (this.itemInfo.getCategoryName().equalsIgnoreCase("calllogs.sync")
                    || this.itemInfo.getCategoryName().equalsIgnoreCase("contacts.sync")
                    || this.itemInfo.getCategoryName().equalsIgnoreCase("sms.sync")
                    || this.itemInfo.getCategoryName().equalsIgnoreCase("mms.sync")) {
                this.handler.mLogger.debug("TransferHandler",
                        "removing transfer failed restore category from restoring " + this.itemInfo.getCategoryName());
                this.handler.mRestoreManager.removeCategory(this.itemInfo.getCategoryName());
            }
        }
        this.handler.handleError(this.itemInfo, e, this.isRestoring);
        // A failed settings.sync download is recorded as a failed settings_restore_failed marker
        // item, and the stop-reason checks below are skipped.
        if (this.itemInfo != null && this.itemInfo.getCategoryName().equals("settings.sync")) {
            this.handler.markTransferred("settings_restore_failed");
            return;
        }
        if (e != null) {
            // Corruption needs all three conditions: an accessible OTG device, an exception text
            // containing mismatch, and no backup folder. The static stop flag then ends the
            // download loops in runDownload, and a corrupted-content broadcast follows.
            if (this.otgManager.isDeviceAccessible() && e.toString().contains("mismatch")
                    && !OTGManager.backupFolderExists()) {
                // stop reason: corrupted content
                this.handler.prefs = this.handler.mContext.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
                this.handler.prefsEditor = this.handler.prefs.edit();
                this.handler.prefsEditor.putInt("TRANSFER_STOP_REASON", 998);
                this.handler.prefsEditor.commit();
                TransferHandler.mStopRequested = true;
                this.handler.broadcastCorrupted();
            } else if (e.toString().contains("Gone")) {
                // stop reason: content gone
                this.handler.prefs = this.handler.mContext.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
                // Content reported as Gone only records its stop reason; the transfer is not
                // stopped here.
                this.handler.prefsEditor = this.handler.prefs.edit();
                this.handler.prefsEditor.putInt("TRANSFER_STOP_REASON", 209);
                this.handler.prefsEditor.commit();
            }
            // Every non-null error ends with a short pause before returning.
            TransferHandler.sleepMillis(100);
        }
    }

    @Override
    public final void onComplete()
    {
        // The in-flight byte count is reset and the item marked transferred before the broadcast,
        // so the tally it sends is read from the DB after the update.
        this.itemInfo.setTransferredBytes(0L);
        this.handler.onItemTransferred(this.itemInfo);
        this.handler.broadcastProgress(this.itemInfo);
    }

    @Override
    public final void onSettingsReceived(Settings settings)
    {
        this.itemInfo.setTransferredBytes(0L);
        // Any other category receiving settings is only marked transferred.
        if (this.itemInfo.getCategoryName().equals("settings.sync")) {
            this.handler.restoreSettings(settings);
        }
        this.handler.onItemTransferred(this.itemInfo);
        this.handler.broadcastProgress(this.itemInfo);
    }

    @Override
    public final boolean isStopped()
    {
        // Reads the static flag set by stop() and by the corruption branch of onError; the flag is
        // shared by every handler and callback.
        return TransferHandler.mStopRequested;
    }

    @Override
    public final boolean isPaused()
    {
        return this.handler.mPauseRequested.get();
    }
}
