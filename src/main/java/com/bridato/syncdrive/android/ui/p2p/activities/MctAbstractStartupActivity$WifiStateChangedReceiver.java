/*
 * Waits for Wi-Fi to finish turning on after enableWifiAndWait asked for it, then resumes the
 * pairing flow for the stored target screen. Transitional, disabled and unknown states are
 * ignored, so the receiver stays registered until it sees WIFI_STATE_ENABLED. At that point it
 * unregisters itself, requests a scan and uses whatever scan results are already available. When
 * there are none, it hands over to a WifiScanReceiver that waits for the scan to finish.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.minonia.mct.sdk.MCTBroadcastManager;

import java.util.List;

/** A non-GUI Wifi Broadcast receiver. Used in case no intermediate Dialogs are expected */
class MctAbstractStartupActivity$WifiStateChangedReceiver extends BroadcastReceiver {
	final MctAbstractStartupActivity activity;
    private String targetScreen;

    public MctAbstractStartupActivity$WifiStateChangedReceiver (final MctAbstractStartupActivity mctAbstractStartupActivity,
    		String targetScreenArg) {
    	this.activity = mctAbstractStartupActivity;
        targetScreen = targetScreenArg;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as WIFI_STATE_UNKNOWN and falls to the default branch.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_DISABLED:
                break;

            case WifiManager.WIFI_STATE_ENABLED:
                MCTBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(activity.wifiStateReceiver);
                activity.mWifiManager.startScan();
                activity.mLog.d(MctAbstractStartupActivity.TAG, "Wifi enabled for MCT, start scanning...");
                // startScan only requests a scan, so this list holds results already cached and
                // may be empty.
                List<ScanResult> scannedWifis = activity.mWifiManager.getScanResults();
                if (scannedWifis != null && scannedWifis.size() > 0) {
                    String clientScreen = "client.screen";
                    if (clientScreen.equals(targetScreen)) {
                    	activity.launchClientScreen(false);
                    	return;
                	}                   	
                    // For the server screen without scan mode nothing more happens here; in Wi-Fi
                    // Direct only mode startStartupFlow has already called launchQrCodeGenerator.
                    if (activity.scanWifiEnabled) {
                    	activity.connectToScannedRouter(scannedWifis, targetScreen);
                    	return;
                    }
                } else {
                    activity.mLog.d(MctAbstractStartupActivity.TAG, "No ScanResults yet. Register for Scan Broadcast: %s", targetScreen);

                    // Stored in the activity field so the new receiver can unregister itself and
                    // onDestroy can unregister it.
                    activity.wifiScanReceiver = new MctAbstractStartupActivity$WifiScanReceiver(
                    		activity,
                            targetScreen);
                    MCTBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(activity.wifiScanReceiver, new IntentFilter(
                            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                }
                break;

            default:
                break;
        }
    }

}
