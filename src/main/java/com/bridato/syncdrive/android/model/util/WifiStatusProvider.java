/*
 * Answers questions about the device's Wi-Fi state using WifiManager and ConnectivityManager: the
 * current SSID, whether Wi-Fi or the hotspot is on or connected, the IPv4 text for a named
 * network, whether any network is active, and whether a name shows up in a Wi-Fi scan. resolveSsid
 * is the shared step behind getConnectedSsid, isWifiConnected and getWifiConnectedIpAddress, and
 * it takes the hotspot name whenever isApModeEnabled reports true. isWifiConnected, and isWifiOnly
 * through it, store the resolved SSID in a field, so getLastSsid is only as fresh as the last of
 * those calls.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minonia.auth.WifiConnectionProvider;
import com.minonia.util.Log;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides SSID and Preferred Network from Wifi based on Android APIs
 */
@Singleton
public class WifiStatusProvider implements WifiConnectionProvider {

	private static final String TAG = "WifiStatusProvider";
	private String ssid = "";
    private final TelephonyManager telephonyManager;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Log log;
    private final ContentResolver contentResolver;
    /**
     * Codes returned by getPreferredNetworkStatus; see that method for which case yields which
     * value.
     */
    private static final int TYPE_UNKNOWN = 2;
    private static final int TYPE_NON_PREFERRED = 1;
    private static final int TYPE_PREFERRED = 3;

    @Inject
    public WifiStatusProvider(WifiManager wifiManager,
                              ConnectivityManager connectivityManager,
                              TelephonyManager telephonyManager,
                              Log log,
                              ContentResolver contentResolver) {

        log.logDebug(TAG, "WifiStatusProvider()");
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
        this.telephonyManager   = telephonyManager;
        this.log                = log;
        this.contentResolver = contentResolver;

    }
    
    public final String getConnectedSsid() {
    	WifiInfo connectionInfo = wifiManager.getConnectionInfo();
    	return resolveSsid(connectionInfo);
    }
    
    /**
     * Starts from the client connection's SSID and BSSID, both empty when connectionInfo is null.
     * With the hotspot on, the SSID comes from the access point configuration instead. Otherwise
     * quotes are stripped only when both SSID and BSSID are non-empty, and any other value is
     * returned as WifiManager gave it. For example, with the hotspot off and a quoted SSID "Home"
     * plus a BSSID, the result is Home.
     */
    private String resolveSsid(WifiInfo connectionInfo){
    	String currentSsid = (connectionInfo != null ? connectionInfo.getSSID() : "");
    	String currentBssid = (connectionInfo != null ? connectionInfo.getBSSID() : "");

        // In hotspot mode the SSID is read from the access point configuration
        if(isApModeEnabled()){
            log.logInfo(TAG, "isWifiApEnabled() returns true, ie wifiApState == WIFI_AP_STATE_ENABLED?");
            try {
                // getMethod finds only public methods. If the lookup or the invoke throws, the
                // catch sets a fixed label. A null config or null config.SSID keeps the client
                // SSID read above.
                Method getWifiApConfiguration = wifiManager.getClass().getMethod("getWifiApConfiguration");
                WifiConfiguration config = (WifiConfiguration) getWifiApConfiguration.invoke(wifiManager);

                if (config != null && config.SSID != null)
                    currentSsid = config.SSID.replace("\"", "");
            } catch (Exception e) {
                log.logError(TAG, "getWifiApConfiguration", e);
                currentSsid = "Device Hotspot";
            }
        } else if(!TextUtils.isEmpty(currentSsid) && !TextUtils.isEmpty(currentBssid)) {
            currentSsid = currentSsid.replace("\"", "");
        }

    	// isApModeEnabled runs again here just for the log text, so each resolveSsid call does the
    	// reflective lookup twice.
    	log.logInfo(TAG, "full WifiInfo: SSID=%s[%s],[APmodeNEW=%s]",
    					currentSsid,
    					connectionInfo == null ? "null" : connectionInfo.toString(),
    					isApModeEnabled() ? "ENABLED" : "DISABLED");
    	
    	return currentSsid;
    	
    } //end resolveSsid()
    
    /**
     * getDeclaredMethod finds only a method declared directly on wifiManager's runtime class, not
     * one it inherits. Any failure is logged and reported as false, so false can also mean the
     * state could not be read. That includes a missing method, an access error, or a null result
     * that fails to unbox.
     */
    public final boolean isApModeEnabled(){
        boolean apModeEnabled = false;
        try {
            Class<?> tempManager = wifiManager.getClass();
            Method method = tempManager.getDeclaredMethod("isWifiApEnabled");
            apModeEnabled = (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            log.logError(TAG, "isWifiApEnabled", e);
        }
        return apModeEnabled;
    }
    
    /**
     * With Wi-Fi enabled, connection info present, and a non-empty resolved SSID and BSSID, the
     * result is whether the IPv4 address is non-zero. Failing that, with the hotspot on and a
     * non-empty resolved SSID, the result is true whatever the IP. Every other case gives false.
     * The SSID is stored before the branch, so a false result still overwrites what getLastSsid
     * returns.
     */
    public final boolean isWifiConnected() {
    	
    	WifiInfo connectionInfo = wifiManager.getConnectionInfo();
    	
    	log.logInfo(TAG, "isWifiConnected(): WifiEnabled=%s, WiFiInfo.SupplicantState=%s", 
    				wifiManager.isWifiEnabled() ? "YES" : "NO", 
    				connectionInfo == null ? "null" : WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState()).toString());
    	
    	boolean connected;
    	String bssid = connectionInfo != null ? connectionInfo.getBSSID() : null;
    	String currentSsid = resolveSsid(connectionInfo);
    	ssid = currentSsid;
    	
        if (wifiManager.isWifiEnabled() && connectionInfo != null && !TextUtils.isEmpty(currentSsid) && !TextUtils.isEmpty(bssid)) {

            int ipAddress = connectionInfo.getIpAddress();
            connected = (ipAddress != 0);
            // The int holds the first octet in its lowest byte, so shifts of 0, 8, 16 and 24 print
            // the octets in order: 0x0101A8C0 prints as 192.168.1.1.
            log.logDebug(TAG, "isWifiConnected(wifiEnabled): %b, IP=%d.%d.%d.%d", connected, (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

        } else if (isApModeEnabled() && !TextUtils.isEmpty(currentSsid)) {

            int ipAddress = connectionInfo != null ? connectionInfo.getIpAddress() : 0;
            connected = true;
            log.logDebug(TAG, "isWifiConnected(APmode): %b, IP=%d.%d.%d.%d", connected, (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

        } else {

            log.logDebug(TAG, "isWifiConnected(): false, IP = unknown");
            connected = false;

        }
        
        return connected;
        
    } //end isWifiConnected()
    
    /**
     * Uses the same branches as isWifiConnected, with three differences: the resolved SSID must
     * equal matchSsid exactly (case-sensitive), the BSSID is not checked, and the stored SSID is
     * not updated. Returns dotted address text, or an empty string when no branch matches or
     * conversion fails.
     */
    public final String getWifiConnectedIpAddress(String matchSsid) {
    	
    	WifiInfo connectionInfo = wifiManager.getConnectionInfo();
    	
    	log.logInfo(TAG, "getWifiConnectedIpAddress(): matchingSsid=%s, WifiEnabled=%s, WiFiInfo.SupplicantState=%s",
    			matchSsid, 
    			wifiManager.isWifiEnabled() ? "YES" : "NO", 
    			connectionInfo == null ? "null" : WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState()).toString());
    	
    	boolean connected;
    	String currentSsid = resolveSsid(connectionInfo);
    	int matchedIP = 0;
    	
    	if (wifiManager.isWifiEnabled() && connectionInfo != null && !TextUtils.isEmpty(currentSsid) && currentSsid.compareTo(matchSsid) == 0) {
        	
            matchedIP = connectionInfo.getIpAddress();
            connected = (matchedIP != 0);
            log.logDebug(TAG, "getWifiConnectedIpAddress(wifiEnabled): %b, IP=%d.%d.%d.%d", connected, (matchedIP & 0xff), (matchedIP >> 8 & 0xff), (matchedIP >> 16 & 0xff), (matchedIP >> 24 & 0xff));
            
        } else if (isApModeEnabled() && !TextUtils.isEmpty(currentSsid) && currentSsid.compareTo(matchSsid) == 0) { 
            
        	// In hotspot mode, connected is true even when the IP is 0; the conversion below then
        	// yields an empty string.
        	matchedIP = connectionInfo != null ? connectionInfo.getIpAddress() : 0;
            connected = true;
            log.logDebug(TAG, "getWifiConnectedIpAddress(APmode): %b, IP=%d.%d.%d.%d", connected, (matchedIP & 0xff), (matchedIP >> 8 & 0xff), (matchedIP >> 16 & 0xff), (matchedIP >> 24 & 0xff));
        
        } else {
        	
        	log.logDebug(TAG, "getWifiConnectedIpAddress(): false, IP = unknown");
            connected = false;
            
        }
    	
    	String ipAddresss = "";
    	
    	if (connected){
        	//now convert
    		byte[] addressBytes = BigInteger.valueOf((ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(matchedIP) : matchedIP)).toByteArray();
    		try {
    			InetAddress inet = InetAddress.getByAddress(addressBytes);
    			ipAddresss = inet.getHostAddress();
    			log.logDebug(TAG, "getWifiConnectedIpAddress(): converted, IP = " + ipAddresss);
    			
    		} catch (UnknownHostException e){
    			// getByAddress throws for an array that is not a valid address length, such as the
    			// single byte from a zero IP, so the empty string is returned.
    			log.logDebug(TAG, "getWifiConnectedIpAddress(): unable to get host address, IP = unknown");
    		}
    		
		} 
    	
    	return ipAddresss;
    	
    } //end getWifiConnectedIpAddress()
    
    /**
     * Wi-Fi itself is on; the hotspot does not count (see isWifiOrApModeEnabled).
     */
    public final boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public final boolean isWifiOrApModeEnabled() {
    	
    	log.logDebug(TAG, "isWifiEnabled()=%b", wifiManager.isWifiEnabled());
    	
    	return wifiManager.isWifiEnabled() || isApModeEnabled();
    	
    }
    
    /**
     * Same result as isWifiConnected, including the update of the stored SSID.
     */
    public final boolean isWifiOnly() {

        boolean uploadOnWifiOnly = isWifiConnected();
        log.logDebug(TAG, "isWifiOnly(): %b", uploadOnWifiOnly);

        return uploadOnWifiOnly;

    } //end isWifiOnly()

    /**
     * Any active network settles it first; only when there is none does the reflective hotspot
     * check run.
     */
    public final boolean isConnectedOrApMode(){

        boolean result = hasActiveNetwork();

        if(!result){
            result = isApModeEnabled();
            log.logDebug(TAG, "API=%d, no active network, return apmode=%b!", Build.VERSION.SDK_INT, result);
        }

        return result;
    }

    /**
     * Up to API 28 (P), the active network must also report isConnected. On later versions, any
     * non-null active Network counts, without checking its state. A null connectivityManager gives
     * false.
     */
    public final boolean hasActiveNetwork() {

        boolean result = false;

        if(connectivityManager == null) {
            log.logDebug(TAG, "no connectivity manager? weird....");
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null) {
                result = activeNetworkInfo.isConnected();
            }
        } else {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                result = false;
            } else {
                log.logDebug(TAG, "API=%d, has active network=%s", Build.VERSION.SDK_INT, activeNetwork.toString());
                result = true;
            }
        }

        return result;

    } //end hasActiveNetwork()

    public final boolean isMobileDataConnected() {

        NetworkInfo mdInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mdInfo != null && mdInfo.isConnected();
    }

    /**
     * Starts a scan, then reads the scan results WifiManager holds at that moment, which may
     * predate the scan just started. Returns 1 (TYPE_NON_PREFERRED) if any result's SSID equals
     * preferredNetwork. Returns 2 (TYPE_UNKNOWN) if results exist with no match or wifiManager is
     * null. Returns 3 (TYPE_PREFERRED) when results are null or empty, or an exception is thrown
     * before the status is assigned. For example, a null preferredNetwork with non-empty results
     * throws on isEmpty, the catch logs it, and 3 is returned.
     */
    public final int getPreferredNetworkStatus(String preferredNetwork){
        int networkStatus = TYPE_PREFERRED;
        try {
            if(wifiManager != null){
                wifiManager.startScan();
                List<ScanResult> results = wifiManager.getScanResults();
                if (results != null && results.size() > 0) {

                    String ssidAtScan;
                    log.logDebug(TAG,"SizeOfScan=%d", results.size());
                    int scanStatus = TYPE_UNKNOWN;
                    // The loop does not stop at a match; later entries cannot undo it because only
                    // a match writes scanStatus.
                    for(int i = 0; i < results.size(); i++ ){

                        ssidAtScan = results.get(i).SSID;

                        if(!preferredNetwork.isEmpty() && preferredNetwork.equals(ssidAtScan)){
                            scanStatus = TYPE_NON_PREFERRED;
                        }

                    }
                    networkStatus = scanStatus;
                }
            } else {
                networkStatus = TYPE_UNKNOWN;
            }
        } catch(Exception e) {
            log.logDebug(TAG, "Exception : wifi network list : " + e.getMessage());
        }

        log.logDebug(TAG,"Preferred network status=%d", networkStatus);
        return networkStatus;
    }

    /**
     * The SSID stored by the last isWifiConnected or isWifiOnly call. It is empty before the
     * first call.
     */
    public final String getLastSsid() {
        return ssid;
    }

}
