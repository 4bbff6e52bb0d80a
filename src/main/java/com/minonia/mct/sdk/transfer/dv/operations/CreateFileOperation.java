package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

/**
 * Uploads one file: uploadFile sends it, execute retries once after a token refresh, toFile turns
 * the store's answer into the uploaded File. Progress reaches the callback through ProgressUpdate.
 */
public abstract class CreateFileOperation {
    protected final File transferFile;
    protected final Log log;
    protected final DvConfiguration configuration;
    protected final CloudAuthHelper authHelper;
    protected final DvApi api;
    protected final ProgressInfo progress = new ProgressInfo();
    protected volatile boolean cancelled = false;
    protected volatile TransferCallback pendingCallback;

    /** Counts the bytes written to the request body and reports them as progress. */
    public class ProgressUpdate {
        private long bytes;

        public final void addBytes(long count) {
            bytes += count;
            updateProgress(bytes);
        }
    }

    protected CreateFileOperation(File transferFile, TransferCallback cb, Log log, DvConfiguration configuration,
                                  CloudAuthHelper authHelper, DvApi api) {
        this.transferFile = transferFile;
        this.pendingCallback = cb;
        this.log = log;
        this.configuration = configuration;
        this.authHelper = authHelper;
        this.api = api;
    }

    public final Object execute() throws RemoteStorageManagerException {
        try {
            return uploadFile();
        } catch (AuthenticationException e) {
            authHelper.fetchToken(true);
            try {
                return uploadFile();
            } catch (AuthenticationException e2) {
                throw new RemoteStorageManagerException(e2);
            }
        }
    }

    public final void cancel() {
        markCancelled();
    }

    protected final void updateProgress(long bytes) {
        progress.setCurrent(bytes);
        TransferCallback cb = pendingCallback;
        if (cb != null) {
            cb.onProgress(progress);
        }
    }

    public abstract void markCancelled();

    public abstract Object uploadFile() throws AuthenticationException;

    public abstract File toFile(Object o);
}
