package com.minonia.p2p.containers;

/**
 * Progress of a restore by category, as broadcast to the screens. Every member has a default
 * worked out from getCategories(), so an implementation supplies only what it keeps.
 */
public interface RestoreDetails {

    default void putCategory(String name, ItemCategory category) {
    }

    default ItemCategory[] getCategories() {
        return new ItemCategory[0];
    }

    /** The category of that name, null if there is none. */
    default ItemCategory getCategory(String name) {
        for (ItemCategory c : getCategories()) {
            if (c != null && c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    default long getTotalBytes() {
        long total = 0;
        for (ItemCategory c : getCategories()) {
            total += c.getTotalBytes();
        }
        return total;
    }

    default long getTransferredBytes() {
        long done = 0;
        for (ItemCategory c : getCategories()) {
            done += c.getCompletedBytes();
        }
        return done;
    }

    default long getCompletedBytes() {
        return getTransferredBytes();
    }

    default long getRemainingBytes() {
        return getTotalBytes() - getTransferredBytes();
    }

    /** Estimated time left in ms; 0 when unknown. */
    default long getTimeLeft() {
        return 0;
    }
}
