/*
 * Requests messages of one type from a peer, optionally limited by a content-range header, and
 * passes the response stream to an IGetMessagesCallback. The range is checked before any
 * connection is opened. Only OK leads to onSuccess, and RANGE_NOT_SATISFIABLE ends the call
 * silently. Auth failures go to onUnauthorized and every other failure, including an invalid
 * range, goes to onError as a P2PException.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IGetMessagesCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.RangeParser;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetMessages extends CallbackRequestHandler
{
    private final IGetMessagesCallback callback;
    private int end;
    private final String messageType;
    private int start;
    
    private GetMessages(final ILogging logging, final IConfiguration configuration, final IPeer peer, final String token, final Encryption encryption, final int timeout, final int start, final int end, final String messageType, final IGetMessagesCallback callback) {
        super(logging, configuration, peer, token, encryption, timeout);
        this.start = -1;
        this.end = -1;
        this.callback = callback;
        this.messageType = messageType;
    }
    
    public GetMessages(final ILogging logging, final IConfiguration configuration, final IPeer peer, final String token, final Encryption encryption, final int timeout, final String messageType, final IGetMessagesCallback getMessagesCallback) {
        // Delegates with -1 for both start and end.
        this(logging, configuration, peer, token, encryption, timeout, -1, -1, messageType, getMessagesCallback);
    }
    
    @Override
    protected final void execute() {
        HttpURLConnection connection = null;
        try {
            String range = null;
            final long rangeStart = this.start;
            final long rangeEnd = this.end;
            // -1 on both ends means no range header is sent
            if (rangeStart != -1L || rangeEnd != -1L) {
                // A range needs a non-negative start.
                if (rangeStart <= -1L) {
                    // Thrown before the connection opens; the final catch turns it into onError,
                    // and closeConnection then receives null.
                    throw new IllegalArgumentException("Ranges are incorrect");
                }
                // An end of -1 means open-ended; otherwise the end must exceed the start, so (5,
                // 10) passes and (5, 5) throws.
                if (rangeEnd > -1L && rangeEnd <= rangeStart) {
                    throw new IllegalArgumentException("Ranges are incorrect");
                }
                range = new RangeParser.Range(rangeStart, rangeEnd).toString();
            }
            connection = this.openConnection("/getmessages");
            if (range != null) {
                connection.setRequestProperty("content-range", range);
            }
            connection.setRequestProperty("message-type", this.messageType);
            final int responseCode = this.getResponseCode(connection);
            if (responseCode == HttpStatus.RANGE_NOT_SATISFIABLE.getRequestStatus()) {
                // Returns with no callback when the server rejects the range.
                return;
            }
            if (responseCode != HttpStatus.OK.getRequestStatus()) {
                // A non-OK code becomes a plain Exception carrying the code, caught by the last
                // clause and wrapped for onError.
                throw new Exception(String.valueOf(responseCode));
            }
            this.callback.onSuccess(this.wrapStream(connection.getInputStream()));
        }
        catch (P2PAuthException e) {
            this.callback.onUnauthorized();
        }
        catch (IOException e) {
            this.callback.onError(new P2PException(e));
        }
        catch (Exception e) {
            this.callback.onError(new P2PException(e));
        }
        finally {
            this.closeConnection(connection);
        }
    }
}
