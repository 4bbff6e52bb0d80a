/*
 * Requests raw content of a given type from a peer, sending any caller-supplied headers, and
 * reports failures through an IGetRawContentCallback. An OK response has its stream wrapped,
 * NO_CONTENT ends quietly, auth failures go to onAuthFailure and I/O failures to onError; the
 * connection is closed on every path.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IGetRawContentCallback;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.server.HttpStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class GetRawContent extends CallbackRequestHandler
{
    private IGetRawContentCallback callback;
    private String contentType;
    private Map<String, String> headers;
    
    protected GetRawContent() {
        super(null, null, null, null, null, 0);
    }
    
    @Override
    protected final void execute() {
        HttpURLConnection connection = null;
        try {
            // The type is appended as is, without URL encoding.
            connection = this.openConnection("/getRawContent?type=" + this.contentType);
            // headers must be non-null, as it is iterated directly; each entry becomes one request
            // header.
            for (final Map.Entry<String, String> entry : this.headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            final int responseCode = this.getResponseCode(connection);
            if (responseCode == HttpStatus.OK.getRequestStatus()) {
                this.wrapStream(connection.getInputStream());
            }
            // OK and NO_CONTENT end without an error. Every other code reaches onError with
            // BAD_REQUEST's description.
            if (responseCode != HttpStatus.OK.getRequestStatus() && responseCode != HttpStatus.NO_CONTENT.getRequestStatus()) {
                throw new P2PException(HttpStatus.BAD_REQUEST.getDescription());
            }
        }
        catch (P2PAuthException e) {
            this.callback.onAuthFailure();
        }
        catch (P2PException e) {
            this.callback.onError(e);
        }
        catch (IOException e) {
            e.printStackTrace();
            this.callback.onError(new P2PException(e));
        }
        finally {
            this.closeConnection(connection);
        }
    }
}
