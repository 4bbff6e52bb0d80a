package com.minonia.mct.android.ui.launcher;

/**
 * Told when the client's inventory data set changes or outgrows the free space.
 */
public interface ClientInventoryCallback {
    void onInventoryUpdated();

    void onItemsSizeExceededDuringPartialTransfer(String fileSize);

    default void onDataSetChanged() {
        onInventoryUpdated();
    }

    default void onItemsSizeExceeded(String fileSize) {
        onItemsSizeExceededDuringPartialTransfer(fileSize);
    }
}
