package com.minonia.p2p.containers;

import java.io.Serializable;

/** A category chosen for transfer: item count, size, and what is still to come. */
public class TransferableCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int count;
    private final long sizeInBytes;
    private long remaining;
    private int transferredFiles;

    public TransferableCategory(String name, int count, long sizeInBytes, long remaining) {
        this.name = name;
        this.count = count;
        this.sizeInBytes = sizeInBytes;
        this.remaining = remaining;
    }

    public final String getName() {
        return name;
    }

    public final int getCount() {
        return count;
    }

    public final long getSizeInBytes() {
        return sizeInBytes;
    }

    public final long getRemaining() {
        return remaining;
    }

    /** Counts size bytes of the category as transferred. */
    public final void setRemaining(long size) {
        remaining -= size;
    }

    public final int getTransferredFiles() {
        return transferredFiles;
    }

    public final void setTransferredFiles(int transferredFiles) {
        this.transferredFiles = transferredFiles;
    }

    @Override
    public String toString() {
        return name + ": count=" + count + ", size=" + sizeInBytes + ", remaining=" + remaining
                + ", transferred=" + transferredFiles;
    }
}
