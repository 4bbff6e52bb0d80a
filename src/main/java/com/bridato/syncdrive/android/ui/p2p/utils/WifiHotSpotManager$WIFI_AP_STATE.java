package com.bridato.syncdrive.android.ui.p2p.utils;

/**
 * Soft access point states in the platform's order (state value minus 10 is the ordinal).
 */
public enum WifiHotSpotManager$WIFI_AP_STATE {
    WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
}
