package com.bridato.syncdrive.android.ui.p2p.activities;

import android.net.wifi.p2p.WifiP2pGroup;

/**
 * Implemented by the screen that owns an AutomaticWifiDirect: told when Wi-Fi Direct is switched
 * on or off and when the group's details arrive.
 */
public interface AutomaticWifiDirect$WifiDirectStatus {
    void onWifiDirectEnabledChanged(boolean enabled);

    void onWifiP2pGroupChanged(WifiP2pGroup group);
}
