/*
 * Downloads an item's content from "/getItemContent", using the item held by GetItemContent, and
 * passes the wrapped response stream to an IGetItemCallback. An optional Status is sent as a
 * request header. On OK the callback gets the stream, plus the header map only when "updated-size"
 * is present. Any other code is recorded on the item and reported through onError. closeConnection
 * runs in finally, after onSuccess has returned.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetItem extends GetItemContent {

    private final Status status;
    private final IGetItemCallback callback;

    public GetItem(
            final ILogging logging,
            final IConfiguration configuration,
            final IPeer remotePeer,
            final String token,
            final Status status,
            final Encryption encryption,
            final int timeout,
            final Item item,
            final IGetItemCallback callback
    ) {
        super(logging, configuration, remotePeer, token, encryption, timeout, item);

        this.status = status;
        this.callback = callback;
    }

    @Override
    protected final void processResponse() {
        HttpURLConnection serverConnection = null;

        try {
            // The item's id becomes the "id" query parameter.
            serverConnection = openConnection("/getItemContent?id=" + this.item.getId());

            // The "status" request header is sent only when a Status was supplied, with its
            // toString value.
            if (this.status != null) {
                serverConnection.setRequestProperty("status", this.status.toString());
            }

            final int responseCode = getResponseCode(serverConnection);

            if (responseCode == HttpStatus.OK.getRequestStatus()) {
                // The full header map goes to the callback only when it contains "updated-size".
                // Otherwise null is passed, so the callback can tell the two cases apart.
                if (serverConnection != null && serverConnection.getHeaderFields().containsKey("updated-size")) {
                    this.callback.onSuccess(
                            wrapInputStream(
                                serverConnection.getInputStream()
                            ),
                            serverConnection.getHeaderFields()
                    );
                } else {
                    this.callback.onSuccess(
                            wrapInputStream(
                                serverConnection.getInputStream()
                            ),
                            null
                    );
                }
            } else {
                // The failing code is stored on the item before throwing, so the caller can still
                // read it after onError.
                this.item.setResponseCode(responseCode);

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
