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

    /**
     * The bytes of this item transferred so far: the tallies add them to what the DB already
     * counts, and a completed item is back to 0 because the DB then counts it.
     */
    public final long getSize() {
        return transferredBytes;
    }

    public final void setTransferredBytes(long bytes) {
        transferredBytes = bytes;
    }
}
