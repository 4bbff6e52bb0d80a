/*
 * One-shot receiver for connectivity changes, registered by registerNetworkStateReceiver just
 * before the activity asks to join a scanned router. On each broadcast it checks the Wi-Fi
 * NetworkInfo. Once Wi-Fi reports connected, it unregisters itself and sends two broadcasts: first
 * the ssid action carrying the SSID of the stored scan result, then the network action.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;

import com.minonia.mct.sdk.MCTBroadcastManager;

/** 
 * Broadcasts the SSID once the device is connected to the chosen Wi-Fi network.
 */
class MctAbstractStartupActivity$NetworkStateChangeReceiver extends BroadcastReceiver {

    /**
     * The router chosen by findPreferredOrWhitelistedResult; only its SSID is used.
     */
    private ScanResult scanResult;
    final MctAbstractStartupActivity activity;
    
    public MctAbstractStartupActivity$NetworkStateChangeReceiver(final MctAbstractStartupActivity mctAbstractStartupActivity, ScanResult preferredOrWhitelistedWiFi) {
    	this.activity = mctAbstractStartupActivity;
        this.scanResult = preferredOrWhitelistedWiFi;
    }

    @Override
    public void onReceive(Context context, Intent intent) {   

    	// The check looks only at Wi-Fi being connected, not at which SSID, so the SSID sent is
    	// the stored one rather than one read from the connection.
    	NetworkInfo wifiInfo = activity.mConnectivityManager.getNetworkInfo(
    			ConnectivityManager.TYPE_WIFI);
            // check if we really connected to WIFI network
            if (wifiInfo.isConnected()) {
            	// unregister receiver to not catch 
            	// CONNECTIVITY_CHANGE event again
            	try {
            		MCTBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(this);
            	} catch (IllegalArgumentException e) {
            		// The receiver is not registered yet
            	}
                final Intent ssidIntent = new Intent();
                ssidIntent.setAction("com.minonia.p2p.ssid");
                ssidIntent.putExtra("ssid", scanResult.SSID);
                MCTBroadcastManager.getInstance(activity).sendBroadcast(ssidIntent);

                final Intent networkIntent = new Intent();
                networkIntent.setAction("com.minonia.p2p.network");
                MCTBroadcastManager.getInstance(activity).sendBroadcast(networkIntent);
            }    	    	
    }
}
