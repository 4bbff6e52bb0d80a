/*
 * Static helpers for leaving Wi-Fi Direct and restoring ordinary Wi-Fi after a peer-to-peer
 * session. Callers record the network in use through setPreviousSsid. resetWifiState then compares
 * that value with the current SSID. On a mismatch it drops the current saved network and steers
 * back to the previous one. It then tears down any P2P group and clears the recorded SSID.
 * previousSsid is a single static value shared by all callers, so each reset consumes it.
 */
package com.bridato.syncdrive.android.ui.p2p.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;

import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class WifiDirectUtils {
    private static String TAG = "WifiDirectUtils";

    private static String previousSsid;
    public static void resetWifiState(Activity activity, Log log, RoutersList routerList) {

        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled()) {
            // A null previous SSID (never set, or cleared by an earlier reset) never matches a
            // non-empty current SSID, so the switching below runs.
            final String prevSSID = previousSsid;
            final String currSSID = wifiManager.getConnectionInfo().getSSID();
            log.d(TAG, "prevSSID=%s, currSSID=%s.", prevSSID, currSSID);
            if (!ssidMatches(prevSSID, currSSID)) {
                List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
                if (!(wifiConfigs == null || wifiConfigs.isEmpty())) {
                    // One pass over the saved networks. The current network's entry is disabled
                    // and removed, and the pass goes on. When the previous, non-whitelisted network
                    // is reached, it is enabled with all others disabled, and the pass stops.
                    // Every other entry passed before it is enabled without disabling the
                    // others.
                    for (WifiConfiguration iter : wifiConfigs) {
                        WifiConfiguration wifiConfig = iter;
                        if (ssidMatches(currSSID, wifiConfig.SSID)) {
                            log.d(TAG, "SWITCH: disable and remove <%s>", wifiConfig.SSID);
                            wifiManager.disableNetwork(wifiConfig.networkId);
                            wifiManager.removeNetwork(wifiConfig.networkId);
                            continue;
                        } else {
                            // A whitelisted previous SSID is never chosen as the target here, so
                            // its entry is only enabled like any other.
                            if (!routerList.isWhitelisted(prevSSID) && ssidMatches(prevSSID, wifiConfig.SSID)) {
                                wifiManager.enableNetwork(wifiConfig.networkId, true);
                                wifiManager.reconnect();
                                log.w(TAG, "SWITCH: back to prev <%s>", prevSSID);
                                break;
                            } else {
                                wifiManager.enableNetwork(wifiConfig.networkId, false);
                            }
                        }
                    }
                }
                // Runs even when the loop has already reconnected, and also when there are no
                // saved networks.
                wifiManager.reconnect();
            }
        }
        if (isP2pSupported(log)) {
            WifiP2pManager man = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
            if (man != null) {
                man.removeGroup(man.initialize(activity, activity.getMainLooper(), null), null);
            }
        }
        // Cleared after each reset, whether or not a switch happened, so the next reset has no
        // previous network unless setPreviousSsid is called again.
        previousSsid = null;

    }

    /**
     * Two null or empty values count as a match. Otherwise ssid2 must equal ssid1 as is or wrapped
     * in double quotes, so ("Home", "\"Home\"") matches but ("\"Home\"", "Home") does not.
     */
    public static boolean ssidMatches(String ssid1, String ssid2) {
        if (TextUtils.isEmpty(ssid1) && TextUtils.isEmpty(ssid2)) {
            return true;
        }
        return ssid1 != null && (ssid1.equals(ssid2) || ("\"" + ssid1 + "\"").equals(ssid2));
    }

    public static void enableP2p(WifiP2pManager man, WifiP2pManager.Channel channel, Log log) {
        try {
            // Looks up enableP2p on WifiP2pManager by reflection. Any failure, including a missing
            // method, is logged as a warning and otherwise ignored.
            Method method = Class.forName("android.net.wifi.p2p.WifiP2pManager")
                    .getMethod("enableP2p", WifiP2pManager.Channel.class);
            method.setAccessible(true);
            method.invoke(man, channel);
            method.setAccessible(false);
        } catch (Exception e) {
            log.w(TAG, "Error in reflection method: " + e.getMessage());
        }
    }
    public static boolean isP2pSupported(Log log) {
        Class<?> wifiP2pManagerClazz = null;
        try{
            // Support is judged only by whether the WifiP2pManager class loads, and a loaded class
            // always yields true.
            wifiP2pManagerClazz = Class.forName("android.net.wifi.p2p.WifiP2pManager");
        }catch (ClassNotFoundException ex){
            log.w(TAG, "WifiP2pManager is not supported in this device!", ex);
            return false;
        }
        return wifiP2pManagerClazz!=null;
    }

    public static void setPreviousSsid(String currentSsid) {
        previousSsid = currentSsid;
    }

    public static String getPreviousSsid() {
        return previousSsid;
    }

    /**
     * Leaves any Wi-Fi Direct group this phone is in (a cable transfer does not use it).
     */
    public static void disconnect(Context context) {
        WifiP2pManager manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (manager != null) {
            // A new channel is opened on each call. removeGroup gets no listener, so success or
            // failure is not reported back.
            WifiP2pManager.Channel channel = manager.initialize(context, context.getMainLooper(), null);
            if (channel != null) {
                manager.removeGroup(channel, null);
            }
        }
    }

    /**
     * Joins again the network of the pairing already made in this session.
     */
    public static void restoreConnection(Context context) {
        // Reconnects only when Wi-Fi is on. A null manager or disabled Wi-Fi makes this call do
        // nothing.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.reconnect();
        }
    }
}
