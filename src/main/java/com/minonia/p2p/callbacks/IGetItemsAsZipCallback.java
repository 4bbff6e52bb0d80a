package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.io.ItemContainerStream;

public interface IGetItemsAsZipCallback {
    /** The items, at the first entry; the stream is read inside this call. */
    void onSuccess(ItemContainerStream items);

    void onError(P2PException e);

    void onAuthFailure();
}
