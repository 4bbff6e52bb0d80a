/*
 * Listens for Wi-Fi and Wi-Fi Direct broadcasts on the QR-code-generating side and feeds
 * connection details to the QRCodeGeneratorWifiDirect activity. Supplicant, network and P2P
 * enable-state changes are only logged. On a P2P connection change it logs the device's
 * non-loopback IPv4 addresses. When connected it also passes the group's network name to the
 * activity as the SSID; when disconnected it first asks the activity to launch its Wi-Fi options.
 * A this-device-changed broadcast records the device name as the activity's P2P id, but only while
 * no id is set. The manager and channel fields are stored but not read here.
 */
package com.bridato.syncdrive.android.ui.p2p.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;

import com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGeneratorWifiDirect;
import com.minonia.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class WiFiServerBroadcastReceiver extends BroadcastReceiver {

    protected final Log log;

    private WifiP2pManager p2pManager;
    private Channel p2pChannel;
    private QRCodeGeneratorWifiDirect generatorActivity;
    public WiFiServerBroadcastReceiver(WifiP2pManager p2pManager, Channel p2pChannel, QRCodeGeneratorWifiDirect generatorActivity, Log log){
        this.log = log;
        this.p2pManager = p2pManager;
        this.p2pChannel = p2pChannel;
        this.generatorActivity = generatorActivity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Precondition: the intent carries an action, since equals is called on it directly in the
        // first branch.
        String action = intent.getAction();
        // Check state of Wi-Fi connection
        if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            if (connected) {
                log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: WiFi Supplicant State changed to connected");
            } else {
                log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: WiFi Supplicant State change to NOT connected");
            }
        }
        else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: WiFi State changed: " + networkInfo.toString());
            if (networkInfo.isConnected()) {
                log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: WiFi State changed to connected");
            } else {
                log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: WiFi State change to NOT connected");
            }
        }
        else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra gives -1, which matches no enabled state and is logged as NOT
            // enabled.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED){
                log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: Wifi Direct is enabled");
            }
            else {
                log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: Wifi Direct is NOT enabled");
            }
        }
        else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

        }
        else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The group extra may be null. The null check further down then only skips setting the
            // SSID, while the rest of the branch still runs.
            WifiP2pGroup p2pGroup = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);

            if (networkInfo.isConnected()) {
                log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: Wifi Direct is in CONNECTED state");
                try {
                    // Walks every interface and each of its addresses, logging each non-loopback
                    // IPv4 address. In this branch the loop never stops early, and its results are
                    // only logged, never handed to the activity.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                        {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // IPv4 check
                            if (!inetAddress.isLoopbackAddress()) {
                                // getHostAddress gives the textual form, such as 10.0.0.5.
                                // isIPv4Address accepts only dotted-quad text, so colon-separated
                                // IPv6 strings are filtered out; upper-casing only changes their
                                // hex letters.
                                String ip = inetAddress.getHostAddress().toUpperCase();
                                boolean isIPv4 = InetAddressUtils.isIPv4Address(ip);
                                if (isIPv4) {
                                    log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: The available IPV4 Address is %s", ip);
                                }
                            }
                        }
                    }
                    // Runs after the address scan inside the same try. If enumerating interfaces
                    // throws, control jumps to the catch and the SSID is not set for this
                    // broadcast.
                    if(p2pGroup != null) {
                        String ssid = p2pGroup.getNetworkName();
                        generatorActivity.setP2pSsid(ssid);
                    }
                } catch (Exception ex) {
                    // Any exception is printed and the broadcast is otherwise ignored. No state on
                    // the activity changes beyond what already ran.
                    ex.printStackTrace();
                }
            }
            else {
                log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: Wifi Direct is in DISCONNECTED state (Cancel connect)");
                // Called before the address scan, so the Wi-Fi options launch even when interface
                // enumeration throws.
                generatorActivity.launchWifiOptions();
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                        {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // IPv4 check
                            if (!inetAddress.isLoopbackAddress()) {
                                String ip = inetAddress.getHostAddress().toUpperCase();
                                boolean isIPv4 = InetAddressUtils.isIPv4Address(ip);
                                if (isIPv4) {
                                    log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: The available IPV4 Address is %s", ip);
                                    // Unlike the connected branch, the scan ends at the first IPv4
                                    // address found and returns from onReceive.
                                    return;
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            // The id is set at most once. Later device-changed broadcasts leave a non-empty id
            // untouched, so a device renamed after the first broadcast keeps its first name.
            String deviceId = generatorActivity.getP2pId();
            if (deviceId == null || deviceId.isEmpty()) {
                WifiP2pDevice wifiP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

                // A null device extra leaves the id empty, so a later broadcast can still fill it.
                if (wifiP2pDevice != null) {
                    log.info("WiFiServerBroadcastRec", "P2P-FLOW-SOURCE: WIFIDIRECT: Wifi Direct Device Name Detected: " + wifiP2pDevice.deviceName);
                    generatorActivity.setP2pId(wifiP2pDevice.deviceName);
                }
            }
        }
    }
}
