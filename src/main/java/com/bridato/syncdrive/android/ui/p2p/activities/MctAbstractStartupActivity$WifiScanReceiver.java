/*
 * One-shot receiver for the scan-results broadcast, registered by WifiStateChangedReceiver when
 * Wi-Fi came up with no scan results yet. On the first broadcast it unregisters the activity's
 * wifiScanReceiver and continues the flow for its target screen. The client screen opens directly
 * with network validation off; other targets go to startPairing unless the current network is
 * already accepted.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minonia.mct.sdk.MCTBroadcastManager;

class MctAbstractStartupActivity$WifiScanReceiver extends BroadcastReceiver {
    private String targetScreen;
    final MctAbstractStartupActivity activity;
    
    public MctAbstractStartupActivity$WifiScanReceiver(final MctAbstractStartupActivity mctAbstractStartupActivity, String targetScreenArg) {
    	this.activity = mctAbstractStartupActivity;
        targetScreen = targetScreenArg;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.mLog.d(MctAbstractStartupActivity.TAG, "Inside WifiScan Receiver");
        MCTBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(activity.wifiScanReceiver);
        String clientScreen = "client.screen";
        if (clientScreen.equals(targetScreen)) {
        	activity.launchClientScreen(false);
        	return;
    	}       	
        
        // In client mode this check compares the current SSID with the given string, ignoring
        // case; in AP mode any non-empty current SSID passes.
        if (!MctAbstractStartupActivity.isConnectedToMctRouter(activity, "*fake^ssid*")) { 
        	MctAbstractStartupActivity.startPairing(activity, targetScreen);
        }
    }

}
