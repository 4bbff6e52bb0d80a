/*
 * Keeps the current authentication token for cloud operations and obtains it from an
 * AuthenticationCallback, renewing it on request. fetchToken() sets the shared TransferStatus to
 * false each time it asks for a token, and resetTransferStatus() sets it back to true. getToken()
 * only returns what the last fetch stored.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.transfer.dv.AuthenticationCallback;
import com.minonia.mct.sdk.transfer.dv.AuthenticationInfo;
import com.minonia.util.Log;

/**
 * Facilitates the authentication and token renewal with the cloud.
 */
public class CloudAuthHelper {
    private final TransferStatus transferStatus;
    private final AuthenticationCallback callback;
    private final Log log;
    private AuthenticationInfo token;

    public CloudAuthHelper(Log log, TransferStatus transferStatus, AuthenticationCallback callback) {
        this.log = log;
        this.transferStatus = transferStatus;
        this.callback = callback;
    }

    /**
     * The renew flag goes straight to the callback; CloudOperation.execute() passes false first
     * and true after a 401 or 403. A null token is stored before the exception is thrown, so
     * getToken() then returns null.
     */
    final AuthenticationInfo fetchToken(boolean renew)
            throws RemoteStorageManagerException {
        log.debug("CloudAuthHelper", "init()");
        transferStatus.setStatus(false);
        // Ask the callback for a token
        this.token = callback.getToken(renew);
        if (this.token == null) {
            throw new RemoteStorageManagerException("AuthenticationCallback.getToken(false) returned an empty token");
        } else {
            log.debug("CloudAuthHelper", "mToken set");
        }
        return token;
    }

    public final AuthenticationInfo getToken() {
        return token;
    }

    public final void resetTransferStatus() {
        transferStatus.setStatus(true);
    }
}
