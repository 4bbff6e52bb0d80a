package com.minonia.mct.ui.fragments;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Starts a Wi-Fi scan now and every 10 seconds while scanning.
 */
class SelectWiFiNetworkFragment$Scanner extends Handler {
	private static final long INTERVAL_MS = 10000;
	final SelectWiFiNetworkFragment fragment;

	SelectWiFiNetworkFragment$Scanner(SelectWiFiNetworkFragment fragment, byte unused) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	final void startScanning() {
		if (!hasMessages(0)) {
			sendEmptyMessage(0);
		}
	}

	final void stopScanning() {
		removeMessages(0);
	}

	@Override
	public void handleMessage(Message message) {
		if (fragment.wifiManager != null && fragment.wifiManager.isWifiEnabled()) {
			fragment.wifiManager.startScan();
		}
		sendEmptyMessageDelayed(0, INTERVAL_MS);
	}
}
