/*
 * Reports the name of the current Wi-Fi network, or the device's own hotspot name when hotspot
 * mode is on. It calls WifiManager's isWifiApEnabled and getWifiApConfiguration by reflection.
 * getInstance hands out one shared instance, created on first use. Reflection failures are logged
 * and answered with false or a fixed hotspot label instead of being thrown.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.minonia.util.Log;

public class SsidGetter {
    private static SsidGetter instance;
    
    protected SsidGetter() {
        super();
    }
    
    public static SsidGetter getInstance() {
        if (SsidGetter.instance == null) {
            SsidGetter.instance = new SsidGetter();
        }
        return SsidGetter.instance;
    }
    
    public final boolean isWifiApEnabled(final Context context, final Log log) {
        // Looks up the WifiManager from the context's system services and passes it to the
        // reflective check.
        return this.isWifiApEnabledReflective((WifiManager)context.getSystemService(Context.WIFI_SERVICE), log);
    }
    
    // isWifiApEnabled is a hidden WifiManager method, so it is called via reflection
    private boolean isWifiApEnabledReflective(final WifiManager wifiManager, final Log log) {
        try {
            // Any failure, from a missing method to an exception thrown inside it, ends in the
            // catch below and reads as false.
            return (boolean)wifiManager.getClass().getDeclaredMethod("isWifiApEnabled", (Class<?>[])new Class[0]).invoke(wifiManager, new Object[0]);
        }
        catch (Exception ex) {
            log.error(this.getClass().toString(), "isWifiApEnabled", ex, new Object[0]);
            return false;
        }
    }
    
    public final String getSsid(final WifiManager wifiManager, final Log log) {
        String ssid = "";
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            // Named networks come back wrapped in double quotes, so the quotes are stripped:
            // "\"Home\"" becomes Home. An empty or null SSID is kept as it is.
            ssid = connectionInfo.getSSID();
            if (!TextUtils.isEmpty((CharSequence)ssid)) {
                ssid = connectionInfo.getSSID().replace("\"", "");
            }
        }
        // When the device is a hotspot, report the hotspot's own SSID
        if (this.isWifiApEnabledReflective(wifiManager, log)) {
            log.debug("SsidGetter", "isWifiApEnabled() returns true, ie wifiApState == WIFI_AP_STATE_ENABLED?", new Object[0]);
            try {
                // Unlike getDeclaredMethod in the check above, getMethod also finds public methods
                // inherited from superclasses.
                final WifiConfiguration wifiConfiguration = (WifiConfiguration)wifiManager.getClass().getMethod("getWifiApConfiguration", (Class<?>[])new Class[0]).invoke(wifiManager, new Object[0]);
                if (wifiConfiguration != null && wifiConfiguration.SSID != null) {
                    ssid = wifiConfiguration.SSID.replace("\"", "");
                }
            }
            catch (Exception ex) {
                log.error("SsidGetter", "getWifiApConfiguration", ex, new Object[0]);
                // This label is used when the hotspot is on but its configuration cannot be read.
                ssid = "Device Hotspot";
            }
        }
        if (log != null) {
            final StringBuilder sb = new StringBuilder("full WifiInfo: SSID=%s[%s],[APmodeNEW=%s]");
            Object apMode;
            if (this.isWifiApEnabledReflective(wifiManager, log)) {
                apMode = "ENABLED";
            }
            else {
                apMode = "disabled";
            }
            // connectionInfo passes through String.valueOf, so a null WifiInfo is logged as
            // "null". The hotspot check runs a second time just to fill in this log line.
            log.debug("SsidGetter", sb.toString(), new Object[] { ssid, String.valueOf(connectionInfo), apMode });
        }
        return ssid;
    }
}
