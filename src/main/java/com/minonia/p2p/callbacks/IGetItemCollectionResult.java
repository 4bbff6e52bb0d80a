package com.minonia.p2p.callbacks;

import com.minonia.p2p.containers.ItemCollection;

/** The inventory as far as it is ready. */
public interface IGetItemCollectionResult {
    /** The whole collection, null while it is not ready. */
    ItemCollection getCollection();

    int getProgress();

    ItemCollection getPartialCollection();
}
