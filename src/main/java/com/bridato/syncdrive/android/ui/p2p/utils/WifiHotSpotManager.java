/*
 * Reads the Wi-Fi hotspot state and configuration by calling WifiManager's getWifiApState and
 * getWifiApConfiguration through reflection. Any reflection failure is logged and replaced by a
 * fallback value: FAILED for the state and null for the configuration. Callers therefore never see
 * these exceptions.
 */
package com.bridato.syncdrive.android.ui.p2p.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.minonia.util.Log;

import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WifiHotSpotManager {

	private final WifiManager wifiManager;
	private final Log log;

	@Inject
	public WifiHotSpotManager(final Context context, final Log log) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.log = log;
	}

	private WifiHotSpotManager$WIFI_AP_STATE getWifiApState() {
		try {
			Method method = wifiManager.getClass().getMethod("getWifiApState");
			int tmp = ((Integer) method.invoke(wifiManager)).intValue();
			// State values above 10 are mapped back onto the enum ordinals
			if (tmp > 10) {
				// For example, a reported 13 becomes 3 and picks the fourth enum constant. An
				// index past the end of the enum throws and is caught below as FAILED.
				tmp = tmp - 10;
			}
			return WifiHotSpotManager$WIFI_AP_STATE.class.getEnumConstants()[tmp];
		} catch (Exception e) {
			log.e(getClass().toString(), "", e);
			return WifiHotSpotManager$WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
	}

	public final boolean isWifiApEnabled() {
		// A failed lookup reports FAILED, so it counts as not enabled.
		return getWifiApState() == WifiHotSpotManager$WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
	}

	public final WifiConfiguration getApConfiguration() {
		WifiConfiguration config = null;
		try {
			Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
			config = (WifiConfiguration) method.invoke(wifiManager);
		} catch (Exception e) {
			log.e(getClass().toString(), "", e);
		}
		return config;
	}
}
