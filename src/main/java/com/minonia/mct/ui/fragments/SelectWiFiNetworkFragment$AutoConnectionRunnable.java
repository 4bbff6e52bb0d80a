package com.minonia.mct.ui.fragments;

/**
 * Asks for a fresh scan, so that the list offers the network to join automatically.
 */
class SelectWiFiNetworkFragment$AutoConnectionRunnable implements Runnable {
	final SelectWiFiNetworkFragment fragment;

	SelectWiFiNetworkFragment$AutoConnectionRunnable(SelectWiFiNetworkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.wifiManager != null && fragment.wifiManager.isWifiEnabled()) {
			fragment.wifiManager.startScan();
		}
	}
}
