package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;

public interface IGetApplicationShortcutsCallback {
    void onSuccess(InputStream stream);

    void onError(P2PException e);

    void onUnauthorized();
}
