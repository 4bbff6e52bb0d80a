package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

public interface IMessageCallback {
    void onSuccess();

    default void onError(P2PException e) { onFailure(e); }

    default void onFailure(P2PException e) { }

    default void onUnauthorized() { }

    default void onTimeout() { }
}
