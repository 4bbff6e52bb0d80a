package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Where Wi-Fi Direct group setup stands.
 */
public enum AutomaticWifiDirect$WifiDirectStatusCodes {
    CONNECTING, DISABLE, ENABLE, NOT_SUPPORT
}
