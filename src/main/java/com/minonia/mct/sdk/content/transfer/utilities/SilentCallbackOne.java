/*
 * Upload callback for the transfer DB summary file that upload() sends in cloud mode. Every
 * progress, completion, settings and error event is ignored, so a failure of this upload is
 * neither recorded in the DB nor broadcast.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Settings;

class SilentCallbackOne implements TransferCallback
{
    final TransferHandler handler;

    SilentCallbackOne(TransferHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public final void onComplete()
    {
    }

    @Override
    public final void onProgress(ProgressInfo progressInfo)
    {
    }

    @Override
    public final void onSettingsReceived(Settings settings)
    {
    }

    @Override
    public final void onError(Exception exception)
    {
    }

    @Override
    public final boolean isStopped()
    {
        // Stop and pause still follow the handler's shared flags, so a stop or pause request also
        // reaches this upload.
        return TransferHandler.mStopRequested;
    }

    @Override
    public final boolean isPaused()
    {
        return this.handler.mPauseRequested.get() == true;
    }
}
