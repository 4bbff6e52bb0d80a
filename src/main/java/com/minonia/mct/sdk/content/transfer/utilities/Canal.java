package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.common.P2PException;

/**
 * Callback of a status message sent to the other phone; the result is only logged.
 */
class Canal implements IMessageCallback {

    final TransferHandler handler;

    Canal(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess() {
        handler.mLogger.debug("TransferHandler", "status sent");
    }

    @Override
    public final void onFailure(P2PException e) {
        handler.mLogger.debug("TransferHandler", "status not sent: %s", e);
    }

    @Override
    public final void onTimeout() {
        handler.mLogger.debug("TransferHandler", "status send timed out");
    }
}
