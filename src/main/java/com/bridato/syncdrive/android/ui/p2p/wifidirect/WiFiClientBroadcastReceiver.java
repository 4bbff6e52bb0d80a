/*
 * Listens for Wi-Fi and Wi-Fi Direct broadcasts on the scanning side and passes the ones that
 * matter to the MCTQRCodeScanningWifiDirect activity it was built with. onReceive picks a branch
 * by intent action. Supplicant, network and P2P enable-state changes are only logged. A
 * peers-changed broadcast asks the activity to fetch the peer list. A P2P connection change calls
 * the activity's connected or not-connected callback with the P2P info and device taken from the
 * intent. The manager and channel are stored in fields but onReceive never reads them.
 */
package com.bridato.syncdrive.android.ui.p2p.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanningWifiDirect;
import com.minonia.util.Log;

public class WiFiClientBroadcastReceiver extends BroadcastReceiver {

    protected final Log log;

    private WifiP2pManager p2pManager;
    private Channel p2pChannel;
    private MCTQRCodeScanningWifiDirect scanningActivity;
    public WiFiClientBroadcastReceiver(WifiP2pManager p2pManager, Channel p2pChannel, MCTQRCodeScanningWifiDirect scanningActivity, Log log){
        this.log = log;
        this.p2pManager = p2pManager;
        this.p2pChannel = p2pChannel;
        this.scanningActivity = scanningActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();

        // An intent with a null or empty action is dropped before logging, so the action
        // comparisons below never run on null.
        if (TextUtils.isEmpty(action)){
            return;
        }

        log.debug("WifiClientBroadcastRec", "onReceive(): action=%s", action);

        if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            // A missing extra reads as false, which falls into the NOT connected message.
            boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            if (connected) {
                log.info("WifiClientBroadcastRec", "P2P-FLOW-TARGET: WIFIDIRECT: WiFi Supplicant State changed to connected");
            } else {
                log.info("WifiClientBroadcastRec", "P2P-FLOW-TARGET: WIFIDIRECT: WiFi Supplicant State change to NOT connected");
            }
        }
        else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            log.info("WifiClientBroadcastRec", "P2P-FLOW-TARGET: WIFIDIRECT: WiFi State changed: " + networkInfo.toString());
            if (networkInfo.isConnected()) {
                log.info("WifiClientBroadcastRec", "P2P-FLOW-TARGET: WIFIDIRECT: WiFi State changed to connected");
            } else {
                log.info("WifiClientBroadcastRec", "P2P-FLOW-TARGET: WIFIDIRECT: WiFi State change to NOT connected");
            }
        }
        else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // The -1 default is used when the extra is absent. It equals no P2P state, so it lands
            // in the NOT enabled branch, as WIFI_P2P_STATE_DISABLED also does.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED){
                log.info("WifiClientBroadcastRec", "P2P-FLOW-TARGET: WIFIDIRECT: Wifi Direct is enabled");
            }
            else {
                log.info("WifiClientBroadcastRec", "P2P-FLOW-TARGET: WIFIDIRECT: Wifi Direct is NOT enabled");
            }
        }
        else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            log.info("WifiClientBroadcastRec", "P2P-FLOW-TARGET: WIFIDIRECT: Wifi Direct Peer Changed");
            // Runs again on every peers-changed broadcast, so requestPeerList may be called many
            // times during one discovery.
            scanningActivity.requestPeerList();
        }
        else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Only NetworkInfo decides the branch. The P2P info and device are handed to the
            // activity unchanged in both branches, even if either extra is absent and read as
            // null.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiP2pInfo wifiP2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            WifiP2pDevice wifiP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

            if (!networkInfo.isConnected()) {
                log.info("WifiClientBroadcastRec", "P2P-FLOW-TARGET: WIFIDIRECT: Wifi Direct is in DISCONNECTED state");
                scanningActivity.onNotConnectedToPeer(wifiP2pInfo, wifiP2pDevice);
            }
            else {
                log.info("WifiClientBroadcastRec", "P2P-FLOW-TARGET: WIFIDIRECT: Wifi Direct is in CONNECTED state");
                scanningActivity.onConnectedToPeer(wifiP2pInfo, wifiP2pDevice);
            }
        }
        else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
        }
    }
}
