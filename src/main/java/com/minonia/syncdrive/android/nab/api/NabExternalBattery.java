package com.minonia.syncdrive.android.nab.api;

/** The battery state the sync is gated on. */
public interface NabExternalBattery {

    /** The battery level in percent. */
    int getBatteryLevel();

    boolean isCharging();
}
