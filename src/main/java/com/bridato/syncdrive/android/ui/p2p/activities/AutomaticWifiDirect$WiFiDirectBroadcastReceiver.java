/*
 * Receiver for the four Wi-Fi P2P actions in the owner's intent filter; it feeds results back into
 * the owning AutomaticWifiDirect. A state change updates the owner's enabled flag, the shared
 * status code and the status listener. A change of this device stores the device and asks for
 * group info, which arrives in the owner's onGroupInfoAvailable. Peer changes are only logged, and
 * connection changes are ignored.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

public class AutomaticWifiDirect$WiFiDirectBroadcastReceiver extends BroadcastReceiver {

    final AutomaticWifiDirect wifiDirect;
    /**
     * Channel created by the async task that built this receiver; group info is requested on it.
     */
    private WifiP2pManager.Channel channel;
    private AutomaticWifiDirect$WifiDirectStatus status;
    private WifiP2pManager wifiP2pManager;

    public AutomaticWifiDirect$WiFiDirectBroadcastReceiver(AutomaticWifiDirect automaticwifidirect, WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel, AutomaticWifiDirect$WifiDirectStatus wifiDirectStatus) {
        super();
        this.wifiDirect = automaticwifidirect;
        this.wifiP2pManager = wifiP2pManager;
        this.channel = channel;
        status = wifiDirectStatus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("android.net.wifi.p2p.STATE_CHANGED".equals(intentAction)) {
            // 2 is the framework value for P2P enabled. A missing extra gives -1, and every value
            // other than 2 counts as disabled.
            int state = intent.getIntExtra("wifi_p2p_state", -1);
            if (state == 2) {
                this.wifiDirect.isWifiP2pEnabled = true;
            } else {
                this.wifiDirect.isWifiP2pEnabled = false;
            }
            AutomaticWifiDirect automaticwifidirect = this.wifiDirect;
            AutomaticWifiDirect$WifiDirectStatusCodes statusCodes;
            if (wifiDirect.isWifiP2pEnabled) {
                statusCodes = AutomaticWifiDirect$WifiDirectStatusCodes.ENABLE;
            } else {
                statusCodes = AutomaticWifiDirect$WifiDirectStatusCodes.DISABLE;
            }
            // Goes through the static helper because setWifiDirectStatusCode is private to the
            // owner.
            AutomaticWifiDirect.updateStatusCode(automaticwifidirect, statusCodes);
            if (status != null)
                status.onWifiDirectEnabledChanged(wifiDirect.isWifiP2pEnabled);
            wifiDirect.log.d(AutomaticWifiDirect.TAG, (new StringBuilder("P2P state changed - ")).append(state).toString());
            return;
        }
        if ("android.net.wifi.p2p.PEERS_CHANGED".equals(intentAction)) {
            wifiDirect.log.d(AutomaticWifiDirect.TAG, "P2P peers changed");
            return;
        }
        if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(intentAction)) {
            return;
        } else {
            if ("android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(intentAction)) {
                // Storing the device is what later lets scheduleGroupCreation proceed, as long as
                // no group is known.
                wifiDirect.p2pDevice = (WifiP2pDevice) intent.getParcelableExtra("wifiP2pDevice");
                // The owner is the GroupInfoListener, so the reply lands in its
                // onGroupInfoAvailable.
                if (wifiP2pManager != null)
                    wifiP2pManager.requestGroupInfo(channel, wifiDirect);
            }
        }
        return;
    }
}
