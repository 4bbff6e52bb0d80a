/*
 * Fetches an item thumbnail through the inherited openConnection and passes the result to an
 * IGetItemThumbCallback. An auth failure goes to onAuthFailure, an I/O error goes to onError
 * wrapped in a P2PException, and any unexpected status goes to onError as a P2PHttpException. The
 * connection is closed in finally after the callback returns.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IGetItemThumbCallback;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.server.HttpStatus;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Requests a thumbnail from "/getItemThumb" for the inherited item. OK hands the stream and its
 * content type to onSuccess; NO_CONTENT ends without a callback call.
 */
public class GetItemThumb extends GetItemContent {

    /**
     * Package-private and not set by the constructor. It must be assigned before processResponse
     * runs, because every branch that reports a result dereferences it.
     */
    IGetItemThumbCallback callback;

    protected GetItemThumb() {
        super(null, null, null, null, null, 0, null);
    }

    @Override
    protected final void processResponse() {
        HttpURLConnection serverConnection = null;

        try {
            serverConnection = openConnection("/getItemThumb?id=" + this.item.getId());

            final int responseCode = getResponseCode(serverConnection);

            if (responseCode == HttpStatus.NO_CONTENT.getRequestStatus()) {
                // No thumbnail to read
            } else if (responseCode == HttpStatus.OK.getRequestStatus()) {
                    // The response's content type goes along with the stream, so the callback
                    // learns the image format from the server rather than guessing it.
                    this.callback.onSuccess(
                            wrapInputStream(
                                serverConnection.getInputStream()
                            ),
                            serverConnection.getContentType()
                    );

            } else {
                // Any status other than NO_CONTENT or OK ends up in onError with the code and the
                // server's message.
                throw new P2PHttpException(
                        responseCode,
                        serverConnection.getResponseMessage()
                );
            }
        } catch (final P2PAuthException e) {
            this.callback.onAuthFailure();
        } catch (final P2PHttpException e) {
            this.callback.onError(e);
        } catch (final IOException e) {
            this.callback.onError(new P2PException(e));
        } finally {
            closeConnection(serverConnection);
        }

    }

}
