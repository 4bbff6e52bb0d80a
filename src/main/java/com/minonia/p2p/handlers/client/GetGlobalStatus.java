/*
 * Opens a connection to "/getglobalstatus" and reads its response code without acting on it. Only
 * an I/O failure, wrapped in a P2PException for onError, or an auth failure, sent to
 * onAuthFailure, reaches the callback.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IGetGlobalStatusCallback;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.server.HttpStatus;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetGlobalStatus extends CallbackRequestHandler {

    IGetGlobalStatusCallback callback;

    /**
     * The superclass gets nulls and a zero timeout. The package-private callback is not set here,
     * so it must be assigned before processResponse runs, because both catch blocks dereference
     * it.
     */
    protected GetGlobalStatus() {
        super(null, null, null, null, null, 0);
    }

    @Override
    protected final void processResponse() {
        HttpURLConnection serverConnection = null;

        try {
            log.debug("CLIENT/getGlobalStatus requested: timeout=" + this.timeout);
            serverConnection = openConnection("/getglobalstatus");

            // The response code is requested but not acted on
            getResponseCode(serverConnection);
            HttpStatus.SERVICE_READY.getRequestStatus();

        } catch (final IOException e) {
            this.callback.onError(new P2PException(e));
        } catch (final P2PAuthException e) {
            this.callback.onAuthFailure();
        } finally {
            // Runs even when openConnection failed, in which case serverConnection is null.
            closeConnection(serverConnection);
        }

    }

}
