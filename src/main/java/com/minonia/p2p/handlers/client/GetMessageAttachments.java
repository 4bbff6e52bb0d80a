/*
 * Requests a peer's message attachments and passes the response stream to an
 * IGetMessageAttachmentsCallback. NO_CONTENT ends the call with no callback at all, OK leads to
 * onSuccess with the wrapped stream, any other code to onError, and auth failures to
 * onUnauthorized; the connection is closed in every case.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IGetMessageAttachmentsCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetMessageAttachments extends CallbackRequestHandler
{
    private final IGetMessageAttachmentsCallback callback;
    
    public GetMessageAttachments(final ILogging logging, final IConfiguration configuration, final IPeer peer, final String token, final Encryption encryption, final int timeout, final IGetMessageAttachmentsCallback callback) {
        super(logging, configuration, peer, token, encryption, timeout);
        this.callback = callback;
    }
    
    @Override
    protected final void execute() {
        HttpURLConnection connection = null;
        try {
            connection = this.openConnection(new StringBuilder("/getmessageattachments").toString());
            final int responseCode = this.getResponseCode(connection);
            if (responseCode == HttpStatus.NO_CONTENT.getRequestStatus()) {
                // Returns quietly: the caller gets neither success nor error for an empty result.
                return;
            }
            if (responseCode == HttpStatus.OK.getRequestStatus()) {
                this.callback.onSuccess(this.wrapStream(connection.getInputStream()));
                return;
            }
            // The error message is only the status number, e.g. "500".
            this.callback.onError(new P2PException(String.valueOf(responseCode)));
        }
        catch (P2PAuthException e) {
            this.callback.onUnauthorized();
        }
        catch (IOException e) {
            this.callback.onError(new P2PException(e));
        }
        finally {
            this.closeConnection(connection);
        }
    }
}
