package com.minonia.mct.sdk.content.transfer.db;

import com.minonia.p2p.containers.Item;

/**
 * An item of the collection with the category it belongs to and the bytes transferred so far.
 */
public class ItemInfo {

    private final Item item;
    private final String categoryName;
    private long transferredBytes;

    public ItemInfo(Item item, String categoryName) {
        this.item = item;
        this.categoryName = categoryName;
    }

    public final Item getItem() {
        return item;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final long getSize() {
        return item.getSize();
    }

    public final long getTransferredBytes() {
        return transferredBytes;
    }

    public final void setTransferredBytes(long bytes) {
        transferredBytes = bytes;
    }
}
