package com.bridato.syncdrive.android.model.util;

import com.minonia.util.Log;

/**
 * The platform AsyncTask with the app's logger at hand.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
    protected final Log log;

    public AsyncTask(Log log) {
        this.log = log;
    }

    @SafeVarargs
    public final android.os.AsyncTask<Params, Progress, Result> executeTask(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
