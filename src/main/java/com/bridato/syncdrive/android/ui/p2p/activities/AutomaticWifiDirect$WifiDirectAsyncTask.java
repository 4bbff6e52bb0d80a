/*
 * Background task that prepares Wi-Fi for group creation and then sets up Wi-Fi Direct on the UI
 * thread. doInBackground returns null on success, or a message when the owner already has a group.
 * Only a null result makes onPostExecute replace the receiver and channel, enable P2P, drop any
 * old group and create a new one with the owner as listener. The owner's onSuccess then requests
 * the group info.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.minonia.mct.sdk.MCTBroadcastManager;

import java.util.Iterator;
import java.util.List;

public class AutomaticWifiDirect$WifiDirectAsyncTask extends AsyncTask {

    final AutomaticWifiDirect wifiDirect;
    private WifiManager wifiManager;

    @Override
    protected Object doInBackground(Object params[]) {
        return enableWifiAndResetNetworks();
    }

    @Override
    protected void onPostExecute(Object s) {
        String errorMessage = (String) s;
        super.onPostExecute(errorMessage);
        if (errorMessage == null) {
            if (wifiDirect.receiver != null) {
                // The previous receiver is unregistered before a new channel is made, so only the
                // receiver bound to the current channel stays registered.
                MCTBroadcastManager.getInstance(wifiDirect.activity).unregisterReceiver(wifiDirect.receiver);
            }
            wifiDirect.channel = wifiDirect.wifiP2pManager.initialize(wifiDirect.activity, wifiDirect.activity.getMainLooper(), null);
            wifiDirect.receiver = new AutomaticWifiDirect$WiFiDirectBroadcastReceiver(wifiDirect, wifiDirect.wifiP2pManager, wifiDirect.channel, wifiDirect.status);
            MCTBroadcastManager.getInstance(wifiDirect.activity).registerReceiver(wifiDirect.receiver, wifiDirect.intentFilter);
            WifiDirectUtils.enableP2p(wifiDirect.wifiP2pManager, wifiDirect.channel, wifiDirect.log);
            // removeGroup, called with no listener, clears any group left from an earlier attempt.
            // The createGroup result goes to the owner's onSuccess or onFailure.
            wifiDirect.wifiP2pManager.removeGroup(wifiDirect.channel, null);
            wifiDirect.wifiP2pManager.createGroup(wifiDirect.channel, wifiDirect);
        }
    }

    public AutomaticWifiDirect$WifiDirectAsyncTask(AutomaticWifiDirect automaticwifidirect, Activity activity) {
        super();
        wifiDirect = automaticwifidirect;
        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private String enableWifiAndResetNetworks() {

        // Any non-null result skips all setup in onPostExecute.
        if (wifiDirect.p2pGroup != null) {
            return "Group Available";
        }

        // Enable the WiFi
        wifiManager.setWifiEnabled(true);

        // Wait for wifi to turn on for 5 seconds
        int i = 0;
        // At most 20 sleeps of 250 ms each; if Wi-Fi is still off after that, setup carries on
        // anyway.
        while (i < 20 && !wifiManager.isWifiEnabled()) {
            i++;
            try {
                Thread.sleep(250);
                // Logged only when the sleep completes; an interrupted sleep still counts as a
                // pass.
                wifiDirect.log.i(AutomaticWifiDirect.TAG, (new StringBuilder("Turning on WiFi pass ")).append(i).toString());
            } catch (InterruptedException interruptedexception) {
            }
        }

        // Disable all configured networks.
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        // A null or empty list skips the loop. Each network is disabled in the for update step,
        // right after it is read.
        if (networks != null && !networks.isEmpty()) {
            WifiConfiguration wifiConfig;
            for (Iterator<WifiConfiguration> iterator = networks.iterator(); iterator.hasNext(); wifiManager.disableNetwork(wifiConfig.networkId)) {
                wifiConfig = iterator.next();
            }

        }

        // Success
        return null;
    }
}
