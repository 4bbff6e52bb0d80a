/*
 * Requests a raw stream from a peer with caller-supplied query parameters and reports failures
 * through an IGetRawStream callback. The connection is kept in the inherited activeConnection
 * field and closed in the finally block. An OK response has its header fields read,
 * Utilities.prepare called and its stream wrapped; every other status, NO_CONTENT included, ends
 * in a P2PHttpException passed to onError.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IGetRawStream;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.Utilities;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class GetRawStream extends CallbackRequestHandler
{
    IGetRawStream callback;
    Map<String, String> params;
    
    protected GetRawStream() {
        super(null, null, null, null, null, 0);
    }
    
    @Override
    protected final void execute() {
        try {
            logging.info("GetRawStream");
            // Parameters are joined in the map's iteration order without encoding; {a=1, b=2}
            // gives "/getRawStream?a=1&b=2", and an empty map gives just "/getRawStream".
            final StringBuilder sb = new StringBuilder("/getRawStream");
            if (this.params.size() > 0) {
                sb.append("?");
            }
            final Iterator<Map.Entry<String, String>> iterator = this.params.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<String, String> entry = iterator.next();
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                if (iterator.hasNext()) {
                    sb.append("&");
                }
            }
            activeConnection = this.openConnection(sb.toString());
            final int responseCode = this.getResponseCode(activeConnection);
            if (responseCode != HttpStatus.OK.getRequestStatus()) {
                if (responseCode == HttpStatus.NO_CONTENT.getRequestStatus()) {
                    // NO_CONTENT reads the headers and calls prepare, then falls through to the
                    // throw below.
                    activeConnection.getHeaderFields();
                    Utilities.prepare();
                }
            }
            else {
                activeConnection.getHeaderFields();
                Utilities.prepare();
                this.wrapStream(activeConnection.getInputStream());
                // Only OK returns normally from the try block.
                return;
            }
            // Reached for NO_CONTENT and every other non-OK code; the P2PHttpException clause
            // passes it to onError.
            throw new P2PHttpException(responseCode, activeConnection.getResponseMessage());
        }
        catch (IOException e) {
            this.callback.onError(new P2PException(e));
        }
        catch (P2PAuthException e) {
            this.callback.onAuthFailure();
        }
        catch (P2PHttpException e) {
            this.callback.onError(e);
        }
        finally {
            this.closeConnection(activeConnection);
        }
    }
}
