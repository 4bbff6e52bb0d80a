/*
 * Abstract base for handlers that fetch something about a single Item. It keeps the item for
 * subclasses to read in processResponse and passes every other argument unchanged to
 * CallbackRequestHandler.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.helpers.Encryption;

public abstract class GetItemContent extends CallbackRequestHandler {

    /**
     * Set once in the constructor. Subclasses build their request URLs from its id.
     */
    protected final Item item;

    protected GetItemContent(
            final ILogging logging,
            final IConfiguration configuration,
            final IPeer remotePeer,
            final String token,
            final Encryption encryption,
            final int timeout,
            final Item item
    ) {
        super(logging, configuration, remotePeer, token, encryption, timeout);

        this.item = item;
    }

}
