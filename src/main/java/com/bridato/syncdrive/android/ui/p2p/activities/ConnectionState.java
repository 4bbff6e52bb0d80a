package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Steps of joining the source phone's Wi-Fi network.
 */
public enum ConnectionState {
    IDLE, CONNECTING, AUTHENTICATING, CONNECTED, DISCONNECTED
}
