/*
 * Base for single-file transfers. transferFile fetches the auth token, runs the subclass's
 * doTransfer and converts its result with toFile. On AuthenticationException it forces a token
 * refresh and retries doTransfer once. Failure is reported both through the callback and by
 * throwing; success through onComplete and the returned File.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

public abstract class TransferOperation {
    /** Log */
    protected final Log log;
    /** DvConfiguration */
    protected final DvConfiguration configuration;
    /** CloudAuthHelper */
    protected final CloudAuthHelper authHelper;
    /** DvApi */
    protected final DvApi api;

    // State management
    /** progress */
    protected ProgressInfo progress = new ProgressInfo();
    /** transferring */
    protected volatile boolean transferring = false;
    /** callbackRef */
    protected WeakReference<TransferCallback> callbackRef = null;

    /**
     * @param log LogInterface
     * @param configuration DvConfiguration
     * @param authHelper CloudAuthHelper
     * @param api DvApi
     */
    public TransferOperation(Log log, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        this.log = log;
        this.configuration = configuration;
        this.authHelper = authHelper;
        this.api = api;
    }

    /**
     * @param file file
     * @param cb TransferCallback
     * @return file
     * @throws com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException RemoteStorageManagerException
     */
    public final File transferFile(File file, TransferCallback cb) throws RemoteStorageManagerException {
        log.debug("TransferOperation", "transferFile(%s, ...)", file);
        if (cb != null) {
            // The callback is held weakly, so this operation does not keep the caller's callback
            // alive.
            callbackRef = new WeakReference<>(cb);
        } else {
            callbackRef = null;
        }

        // This is a normal token fetch; the forced refresh is used only for the retry after an
        // authentication failure.
        authHelper.fetchToken(false);
        // transferring is true only while doTransfer runs, and the finally block clears it even
        // when an exception escapes.
        transferring = true;
        boolean succeded = false;
        Object dto = null;
        try {
            dto = doTransfer(file, cb);
            // A null result from doTransfer counts as failure.
            succeded = dto != null;
        } catch (AuthenticationException e) {
            authHelper.fetchToken(true); // force refresh
            try {
                dto = doTransfer(file, cb);
                succeded = dto != null;
            } catch (Exception ee) {
                succeded = false;
            }
        } finally {
            transferring = false;
        }

        if (!succeded) {
            log.debug("TransferOperation", "Could not transfer file");
            RemoteStorageManagerException e = new RemoteStorageManagerException("Could not transfer file");
            // onError runs before the throw, so a caller with a callback sees the failure both
            // ways.
            if (cb != null) {
                cb.onError(e);
            }
            throw e;
        }
        // toFile is reached only with a non-null result.
        File f = toFile(dto);
        log.debug("TransferOperation", "Successful transfer");
        if (cb != null) {
            cb.onComplete();
        }
        return f;
    }

    /**
     * @param dto dto
     * @return file
     */
    protected abstract File toFile(Object dto);

    /**
     * @param file file
     * @param cb TransferCallback
     * @return dto
     * @throws com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException RemoteStorageManagerException
     * @throws AuthenticationException AuthenticationException
     */
    protected abstract Object doTransfer(File file, TransferCallback cb) throws RemoteStorageManagerException, AuthenticationException;

    /**
     * cancel
     */
    public abstract void cancel();
}
