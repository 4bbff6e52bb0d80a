package com.minonia.syncdrive.android.nab.vox;

/** An account file path kept until the SDK can apply it. */
class NabDefAccountServiceState {

    private String accountFilePath;
    private boolean pending;

    synchronized void setAccountFilePath(String path, boolean pending) {
        this.accountFilePath = path;
        this.pending = pending;
    }

    synchronized String getAccountFilePath() {
        return accountFilePath;
    }

    synchronized boolean hasPendingFilePath() {
        return pending;
    }
}
