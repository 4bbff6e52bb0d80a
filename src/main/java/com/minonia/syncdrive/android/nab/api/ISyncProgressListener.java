package com.minonia.syncdrive.android.nab.api;

/** Told of the progress of a contacts sync, in percent. */
public interface ISyncProgressListener {

    void onProgress(int percent);
}
