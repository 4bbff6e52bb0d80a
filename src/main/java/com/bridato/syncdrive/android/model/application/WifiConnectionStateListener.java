package com.bridato.syncdrive.android.model.application;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last seen Wi-Fi state and the handlers that its receivers ($1, $2, $3) tell about
 * changes.
 */
public class WifiConnectionStateListener {
    final Log log;
    String wifiState;
    String mobileState;
    int wifiStatus = -1;
    Handler foremostConHandler;
    Handler foremostWifiStatusHandler;
    final List<Handler> connectionHandlers = new ArrayList<Handler>();
    final List<Handler> wifiStatusHandlers = new ArrayList<Handler>();

    public WifiConnectionStateListener(Log log) {
        this.log = log;
    }

    static int getWifiStatus(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? WifiManager.WIFI_STATE_UNKNOWN : wifiManager.getWifiState();
    }
}
