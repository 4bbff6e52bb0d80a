package com.minonia.mct.android.ui;

/**
 * Told once when the source's content scan is complete (status 6).
 */
public interface MctLauncherWrapper$InventoryRetrieved_Callback {
    void onInventoryRetrieved();
}
