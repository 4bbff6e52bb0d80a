package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.datacollector.DataCollection;

public interface IDataCollectionCallback {
    void onSuccess(DataCollection dataCollection);

    void onError(P2PException e);

    void onUnauthorized();
}
