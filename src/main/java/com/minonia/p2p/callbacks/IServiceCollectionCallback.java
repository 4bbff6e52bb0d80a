package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Progress;

public interface IServiceCollectionCallback {
    void onProgress(int percents, Progress progress);

    void onError(P2PException e);

    void onUnauthorized();
}
