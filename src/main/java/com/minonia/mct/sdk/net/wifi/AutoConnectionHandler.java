/*
 * Prepares and starts Wi-Fi connections, and switches mobile data. setAutoConnectionConfig, or its
 * alias prepareConnection, builds a WifiConfiguration from the access point's security type and a
 * password looked up in the RoutersList whitelist, then attaches it to the access point.
 * connectToAccessPoint uses that attached configuration, so preparation must come first. Mobile
 * data is toggled through hidden ConnectivityManager methods, and a shared-preference flag records
 * whether this class turned data off, so that switching it on only undoes its own change.
 */
package com.minonia.mct.sdk.net.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.minonia.mct.sdk.Base;
import com.minonia.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AutoConnectionHandler extends Base {

    private static final String LOG_TAG = "AutoConnectionHandler";

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private RoutersList routersList;

    public AutoConnectionHandler(
            final Context context,
            final Log log,
            final RoutersList routersList,
            final WifiManager wifiManager,
            final ConnectivityManager connMgr) {
        super(context, log);
        this.routersList = routersList;
        this.wifiManager = wifiManager;
        this.connectivityManager = connMgr;
    }

    /**
     * Reuses the access point's configuration or creates one and attaches it, so the later connect
     * call sees the same object.
     */
    public final WifiConfiguration setAutoConnectionConfig(final AccessPoint wifiAp) {

        this.log.d(LOG_TAG,"setAutoConnectionConfig(%s)",wifiAp);

        WifiConfiguration config;
        if (null != wifiAp.getConfig()) {
            config = wifiAp.getConfig();
        } else {
            config = new WifiConfiguration();
            wifiAp.setConfig(config);
        }
        int security = wifiAp.getSecurity();

        // With an empty SSID, neither the SSID nor the network id is written to the configuration.
        if (!TextUtils.isEmpty(wifiAp.getSsid())) {
            config.SSID = AccessPoint.quote(wifiAp.getSsid());
            int wifiApNetworkId = wifiAp.getNetworkId() ;
            config.networkId = wifiApNetworkId;
        }

        // Looked up by wildcard pattern; null when no whitelist entry matches the SSID.
        String whitelistPassword = this.routersList.getWhitelistValue(wifiAp.getSsid());
        String pwd;
        switch (security) {
            case AccessPoint.SECURITY_NONE:
                // No security
                this.log.d(LOG_TAG,
                        "The security type of WifiConfig is NONE");
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                break;

            case AccessPoint.SECURITY_WEP:
                // WEP Security
                this.log.d(LOG_TAG,
                        "The security type of WifiConfig is SECURITY_WEP");
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (!TextUtils.isEmpty(whitelistPassword)) {
                    pwd = whitelistPassword;
                    int length = pwd.length();
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((length == 10 || length == 26 || length == 58) && pwd.matches("[0-9A-Fa-f]*")) {
                        config.wepKeys[0] = pwd;
                    } else {
                        config.wepKeys[0] = '"' + pwd + '"';
                    }
                } else {
                    // The configuration is still returned, only without a WEP key.
                    this.log.e(LOG_TAG,"The password is null!");
                }
                break;

            case AccessPoint.SECURITY_PSK:
                // WPA
                this.log.d(LOG_TAG,
                        "The security type of WifiConfig is SECURITY_PSK");
                config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                if (!TextUtils.isEmpty(whitelistPassword)) {
                    pwd = whitelistPassword;
                    // Exactly 64 hex characters are used as a raw key; any other password is
                    // quoted as a passphrase.
                    if (pwd.matches("[0-9A-Fa-f]{64}")) {
                        // password has to be raw hex
                        config.preSharedKey = pwd;
                    } else {
                        config.preSharedKey = '"' + pwd + '"';
                    }
                }
                break;
            // EAP returns the configuration without setting key management or credentials.
            case AccessPoint.SECURITY_EAP:
                this.log.e(LOG_TAG,
                        "Not supporting security type of WifiConfig: SECURITY_EAP");
                break;

            default:
                // An unknown type returns null, although a newly created configuration has already
                // been attached to the access point.
                return null;
        }
        return config;
    }

    /**
     * Disconnects first. Success means the reflective call returned or the fallback reconnect was
     * accepted, not that a link was established.
     */
    public final boolean connectToAccessPoint(final AccessPoint wifiAp) {
        boolean connected = false;
        if (wifiAp != null) {
            this.log.d(LOG_TAG,"connectToAccessPoint(%s)",wifiAp.getSsid());
            this.wifiManager.disconnect();
            try {
                final Method connectMethod =
                        WifiManager.class.getDeclaredMethod("connect", WifiConfiguration.class,
                                Class.forName(
                                        "android.net.wifi.WifiManager$ActionListener"));
                connectMethod.setAccessible(true);
                // A null listener means no completion callback is received.
                connectMethod.invoke(this.wifiManager, wifiAp.getConfig(), null);
                connected = true;
            } catch (Exception nsm) {
                this.log.d(LOG_TAG,
                        "Can't find connect() method fall back to normal flow");
                // The network is added and saved only when the access point has no id yet; the
                // returned id is stored before enabling.
                if (wifiAp.getNetworkId() == WifiConfiguration.INVALID_NETWORK_ID) {
                    wifiAp.setNetworkId(this.wifiManager.addNetwork(wifiAp.getConfig()));
                    this.wifiManager.saveConfiguration();
                }
                this.wifiManager.enableNetwork(wifiAp.getNetworkId(), true);
                // make the supplicant connect to the current configuration
                connected = this.wifiManager.reconnect();
            }
        }
        return connected;
    }

    public final boolean switchMobileData(final boolean on) {
        return toggleMobileData(on);
    }

    /** Readies the network configuration of the access point (setAutoConnectionConfig). */
    public final WifiConfiguration prepareConnection(final AccessPoint wifiAp) {
        return setAutoConnectionConfig(wifiAp);
    }

    /**
     * Turning data on re-enables it only if the stored flag says this class disabled it, and still
     * returns false. Turning it off disables data only if it is currently on, records the flag and
     * returns true. Reflection failures return false.
     */
    public final boolean toggleMobileData(final boolean on) {
        try {
            final Method setMobileDataMethod =
                    ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            setMobileDataMethod.setAccessible(true);

            if (on) {
                if (AutoConnectionHandler.getMobileDataDisabled(this.context)) {
                    setMobileDataMethod.invoke(this.connectivityManager,true);
                    AutoConnectionHandler.setMobileDataDisabled(this.context, false);
                }
            } else {
                final Method getMobileDataMethod =
                        ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                getMobileDataMethod.setAccessible(true);

                if ((Boolean) getMobileDataMethod.invoke(this.connectivityManager)) {
                    setMobileDataMethod.invoke(this.connectivityManager, false);
                    AutoConnectionHandler.setMobileDataDisabled(this.context, true);
                    return true;
                }
            }
        } catch (IllegalAccessException
                | InvocationTargetException
                | NoSuchMethodException ignored) {
        }
        return false;
    }

    public static boolean getMobileDataDisabled(final Context context) {
        if (null != context) {
            final SharedPreferences settings =
                    context.getSharedPreferences("AutoConnectionPref", 0);
            // The flag is stored as the string "true" or "false"; a missing value or a null
            // context reads as false.
            return Boolean.valueOf(settings.getString("mct_disabled_data", "false"));
        }
        return false;
    }

    public static void setMobileDataDisabled(final Context context, final boolean disabled) {
        if (null != context) {
            final SharedPreferences settings =
                    context.getSharedPreferences("AutoConnectionPref", 0);
            final SharedPreferences.Editor editor = settings.edit();
            editor.putString("mct_disabled_data", String.valueOf(disabled));
            // commit writes synchronously, so the flag is persisted before the method returns.
            editor.commit();
        }
    }
}
