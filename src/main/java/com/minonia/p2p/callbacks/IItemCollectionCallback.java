package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Progress;

public interface IItemCollectionCallback {
    void onSuccess(ItemCollection collection);

    void onError(P2PException e);

    /** Not ready yet: percentage and the partial-inventory header. */
    void onProgressMessage(int percents, String partialInventory);

    void onProgress(int percents, Progress progress);

    void onUnauthorized();
}
