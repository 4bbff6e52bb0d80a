/*
 * Receives the events of one item sent from this phone by fetchItem during upload(). Completion
 * marks the item transferred in the DB and broadcasts progress. Progress events only rebroadcast
 * the DB tally, without touching the ItemInfo byte count. Errors go to handleError with
 * isRestoring fixed to true, and received settings are ignored.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.content.transfer.db.ItemInfo;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Settings;

class ItemFetchCallback implements TransferCallback
    {
        final ItemInfo itemInfo;
        final TransferHandler handler;

        ItemFetchCallback(TransferHandler handler, ItemInfo itemInfo)
        {
            this.handler = handler;
            this.itemInfo = itemInfo;
        }

        @Override
        public final void onComplete()
        {
            this.handler.onItemTransferred(this.itemInfo);
            this.handler.broadcastProgress(this.itemInfo);
        }

        @Override
        public final void onSettingsReceived(Settings settings)
        {
        }

        @Override
        public final void onProgress(ProgressInfo progressInfo)
        {
            this.handler.broadcastProgress(this.itemInfo);
        }

        @Override
        public final boolean isStopped()
        {
            return TransferHandler.mStopRequested;
        }

        @Override
        public final boolean isPaused()
        {
            return this.handler.mPauseRequested.get() == true;
        }

        @Override
        public final void onError(Exception exception)
        {
            // Unlike DownloadCallback, no category is removed from the restore and no stop reason
            // is stored.
            this.handler.handleError(this.itemInfo, exception, true);
        }
    }
