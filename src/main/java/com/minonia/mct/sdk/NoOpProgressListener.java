/*
 * Implements every MctMessagesUtil.ProgressListener callback as an empty body, so passing it
 * discards progress, error counts and errors.
 */
package com.minonia.mct.sdk;

import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;

/**
 * No-op version of {@link MctMessagesUtil.ProgressListener}.
 */
class NoOpProgressListener implements MctMessagesUtil.ProgressListener {
    @Override
    public final void onProgress(int percent) { }

    @Override
    public final void onErrorCount(int numErrors) { }

    @Override
    public final void onError(Exception e) { }

    @Override
    public final void onProgress(int scanned, int total) { }
}
