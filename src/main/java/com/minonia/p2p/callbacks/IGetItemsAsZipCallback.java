package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

public interface IGetItemsAsZipCallback {
    void onError(P2PException e);

    void onAuthFailure();
}
