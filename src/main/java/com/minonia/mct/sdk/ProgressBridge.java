package com.minonia.mct.sdk;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Settings;

/**
 * Passes a remote download's progress (the inventory file) on to the caller's ContentProgress.
 */
class ProgressBridge implements RemoteStorageManager.TransferCallback {
    protected final Mct mct;
    protected final ContentProgress progress;

    ProgressBridge(Mct mct, ContentProgress progress) {
        this.mct = mct;
        this.progress = progress;
    }

    @Override
    public void onProgress(ProgressInfo progressInfo) {
        if (progress != null) {
            progress.onProgress(progressInfo);
        }
    }

    @Override
    public void onError(Exception e) {
        mct.getLog().debug("MCTSDK", "%s: download failed", e, getClass().getSimpleName());
        if (progress != null) {
            progress.onError(e);
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSettingsReceived(Settings settings) {
    }

    @Override
    public boolean isStopped() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }
}
