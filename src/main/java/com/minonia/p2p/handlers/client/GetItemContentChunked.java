/*
 * Requests one byte range of an item's content from "/getItemContentChunked". The wanted range
 * goes out as a "content-range" request header built by RangeParser.formatRange. The stream is
 * handed to onChunkReceived together with the range the server reports back. The constructor
 * passes nulls upward, so rangeStart, rangeEnd, item and callback must all be assigned before
 * processResponse is called.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IGetItemChunkedCallback;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.RangeParser;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetItemContentChunked extends CallbackRequestHandler {

    long rangeStart;
    long rangeEnd;
    Item item;
    IGetItemChunkedCallback callback;

    protected GetItemContentChunked() {
        super(null, null, null, null, null, 0);
    }

    @Override
    protected final void processResponse() {
        HttpURLConnection serverConnection = null;
        RangeParser.Range range = null;
        String contentInfo;
        try {
            serverConnection = openConnection("/getItemContentChunked?id=" + item.getId());
            // Built from rangeStart and rangeEnd. These are the only fields that shape the request
            // besides the item id.
            serverConnection.setRequestProperty("content-range", RangeParser.formatRange(rangeStart, rangeEnd));
            int responseCode = getResponseCode(serverConnection);
            // NO_CONTENT ends the request without any callback call.
            if (responseCode == HttpStatus.NO_CONTENT.getRequestStatus()) {
                // No content: nothing is handed to the callback
            } else if (responseCode == HttpStatus.PARTIAL_CONTENT.getRequestStatus()
                    || responseCode == HttpStatus.OK.getRequestStatus()
                    ) {
                // The start and end given to the callback come from this response header, not from
                // rangeStart and rangeEnd. The chunk reported can therefore differ from the one
                // requested.
                contentInfo = serverConnection.getHeaderField("content-range");
                if (contentInfo != null && contentInfo.length() > 0)
                    range = RangeParser.parseRange(contentInfo);

                // A missing or empty header, or a null result from parseRange, becomes a
                // P2PHttpException, which is caught below and sent to onError.
                if (range == null)
                    throw new P2PHttpException("Cannot retrievecontent-range");

                callback.onChunkReceived(
                        wrapInputStream(
                                serverConnection.getInputStream()
                        ),
                        range.getStart(),
                        range.getEnd()
                );
            } else {
                // Codes other than NO_CONTENT, PARTIAL_CONTENT and OK are reported through onError
                // with the code and message.
                throw new P2PHttpException(
                        responseCode,
                        serverConnection.getResponseMessage()
                );
            }
        } catch (P2PAuthException e) {
            callback.onAuthFailure();
        } catch (P2PHttpException e) {
            callback.onError(e);
        } catch (IOException e) {
            callback.onError(new P2PException(e));
        } finally {
            closeConnection(serverConnection);
        }

    }
}
