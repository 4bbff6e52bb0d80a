/*
 * Models one Wi-Fi network for a list UI. It is built either from a scan result or from a saved
 * configuration and derives a security type, a PSK variant, a signal level and a user-facing
 * summary. Scan updates and connection changes mutate that state and notify an optional adapter.
 * refreshSummary recomputes the summary after every such change. compareTo orders entries for
 * display, and Integer.MAX_VALUE in signalLevel marks a network with no signal.
 */
package com.minonia.mct.sdk.net.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.minonia.mct.sdk.Base;
import com.minonia.mct.sdk.R;
import com.minonia.util.Log;

import java.lang.reflect.Field;

public class AccessPoint extends Base implements Comparable {

    /**
     * Set only for PSK networks, from the scan capabilities string; it stays UNKNOWN for
     * configured entries.
     */
    public enum PskType {
        UNKNOWN,
        WPA,
        WPA2,
        WPA_WPA2
    }

    // Security types
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    /**
     * Shared-preference key whose stored SSID is compared against this network in
     * getErrorSsidValue.
     */
    private static final String KEY_WIFI_ERROR_SSID = "wifi_conn_error_ssid";

    /**
     * Null until updateConnection sees an active connection to this network's id; a non-null value
     * makes the summary show connection status.
     */
    private NetworkInfo.DetailedState detailedState;

    //CHECKSTYLE:OFF
    String bssid;
    private String ssid;
    private String errorSsid;
    /**
     * Holds one of the SECURITY_ constants; AutoConnectionHandler switches on it to build a
     * configuration.
     */
    private int security;
    /**
     * Scan-built entries start as INVALID_NETWORK_ID until setNetworkId stores an id.
     */
    private int networkId;

    protected boolean verified;

    /**
     * compareTo sorts available entries after unavailable ones.
     */
    protected boolean available;
    private boolean permanentlyDisabled;

    boolean wpsSupported;
    PskType pskType = PskType.UNKNOWN;

    /**
     * Null for scan-built entries until setConfig or createWifiConfig supplies one; while it stays
     * null, the summary treats the network as not remembered.
     */
    private WifiConfiguration config;
    private WifiInfo connectionInfo;
    // Fine grained current signal level
    private int signalLevel;
    // the summary string to display to the user
    String summary = "";

    ScanResult scanResult;
    private final SharedPreferences preferences;
    private final boolean checkErrors;


    /**
     * Order: connected first, then in range, then unavailable before available, then configured,
     * then stronger signal, then SSID ignoring case. Passing anything other than an AccessPoint
     * throws ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        AccessPoint other = (AccessPoint)obj;

        // Active one goes first.
        if (connectionInfo != null && other.connectionInfo == null) return -1;
        if (connectionInfo == null && other.connectionInfo != null) return 1;

        // Reachable one goes before unreachable one.
        if (signalLevel != Integer.MAX_VALUE && other.signalLevel == Integer.MAX_VALUE) return -1;
        if (signalLevel == Integer.MAX_VALUE && other.signalLevel != Integer.MAX_VALUE) return 1;

        if (available && !other.available) return 1;
        if (!available && other.available) return -1;

        // Configured one goes before unconfigured one.
        if (networkId != WifiConfiguration.INVALID_NETWORK_ID
                && other.networkId == WifiConfiguration.INVALID_NETWORK_ID) return -1;
        if (networkId == WifiConfiguration.INVALID_NETWORK_ID
                && other.networkId != WifiConfiguration.INVALID_NETWORK_ID) return 1;

        // Sort by signal strength.
        int difference = WifiManager.compareSignalLevel(other.signalLevel, signalLevel);
        if (difference != 0) return difference;

        // Sort by ssid.
        return ssid.compareToIgnoreCase(other.ssid);
    }

    /**
     * Constructor for AccessPoint list.
     */
    public AccessPoint(
            final Context context,
            final Log log,
            final SharedPreferences preferences,
            final boolean checkErrors,
            final ScanResult result) {
        super(context, log);
        this.preferences = preferences;
        this.checkErrors = checkErrors;
        this.ssid = result.SSID;
        this.bssid = result.BSSID;
        this.security = getSecurityFromScan(result);
        // WPS is flagged only for non-EAP networks whose capabilities mention WPS.
        this.wpsSupported = this.security != SECURITY_EAP && result.capabilities.contains("WPS");
        if (this.security == SECURITY_PSK) this.pskType = getPskType(result);
        this.networkId = WifiConfiguration.INVALID_NETWORK_ID;
        this.signalLevel = result.level;
        this.scanResult = result;
        this.refreshSummary();
    }
    /** Constructor for configured Access Points. */
    public AccessPoint(
            final Context context,
            final Log log,
            final SharedPreferences preferences,
            final boolean checkErrors,
            final WifiConfiguration config) {
        super(context, log);
        this.preferences = preferences;
        this.checkErrors = checkErrors;
        String ssid = "";
        if (config.SSID != null) {
            ssid = config.SSID;
            // Strips surrounding double quotes, turning "\"Home\"" into Home. The length check
            // keeps a lone quote character unchanged.
            if (2 <= ssid.length() && '"' == ssid.charAt(0) && '"' == ssid.charAt(ssid.length()
                    - 1)) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        this.ssid = ssid;
        this.bssid = config.BSSID;
        this.security = SECURITY_NONE;
        // Check order matters. PSK wins over EAP, and WEP is chosen only when neither applies and
        // the first WEP key is set; otherwise the network is open.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            this.security = SECURITY_PSK;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            this.security = SECURITY_EAP;
        } else if (config.wepKeys[0] != null) {
            this.security = SECURITY_WEP;
        }
        this.networkId = config.networkId;
        // Saved entries start with no signal, so the summary reports them as out of range until a
        // scan or connection update supplies a level.
        this.signalLevel = Integer.MAX_VALUE;
        this.config = config;
        this.refreshSummary();
    }

    public final WifiConfiguration getConfig() {
        return this.config;
    }

    public final void setConfig(final WifiConfiguration config) {
        this.config = config;
    }

    public final int getSecurity() {
        return this.security;
    }

    public final String getSsid() {
        return this.ssid;
    }

    public final String getErrorSsid() {
        return this.errorSsid;
    }

    public final int getNetworkId() {
        return this.networkId;
    }

    public final void setNetworkId(final int networkId) {
        this.networkId = networkId;
    }

    public final boolean isPermanentlyDisabled() {
        return this.permanentlyDisabled;
    }

    /**
     * The two tokens are tested separately because "WPA2-PSK" does not contain "WPA-PSK". Both
     * present gives WPA_WPA2; neither gives UNKNOWN.
     */
    private PskType getPskType(final ScanResult result) {
        final boolean wpa = result.capabilities.contains("WPA-PSK");
        final boolean wpa2 = result.capabilities.contains("WPA2-PSK");
        if (wpa2 && wpa) return PskType.WPA_WPA2;
        else if (wpa2) return PskType.WPA2;
        else if (wpa) return PskType.WPA;
        if (log != null) {
            log.d(LOG_TAG, "Received abnormal flag string: " + result.capabilities);
        }
        return PskType.UNKNOWN;
    }

    public final void setAvailable(final boolean available) {
        this.available = available;
    }

    public final boolean isAvailable() {
        return this.available;
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    public final boolean isVerified() {
        return this.verified;
    }
    /**
     * Returns a localized label; PSK is split by variant, and open or unknown types return an
     * empty string.
     */
    public final String getSecurityString() {
        switch (this.security) {
            case SECURITY_PSK:
                switch (this.pskType) {
                    case WPA:
                        return this.context.getString(R.string.wifi_security_wpa);
                    case WPA2:
                        return this.context.getString(R.string.wifi_security_wpa2);
                    case WPA_WPA2:
                        return this.context.getString(R.string.wifi_security_wpa_wpa2);
                    case UNKNOWN:
                    default:
                        return this.context.getString(R.string.wifi_security_psk_generic);
                }
            case SECURITY_EAP:
                return this.context.getString(R.string.wifi_security_eap);
            case SECURITY_WEP:
                return this.context.getString(R.string.wifi_security_wep);
            case SECURITY_NONE:
            default:
                return "";
        }
    }

    private boolean hasDetailedState() {
        return this.detailedState != null;
    }

    public final boolean isConnected() {
        return this.detailedState == DetailedState.CONNECTED;
    }

    public final boolean hasSignal() {
        return this.signalLevel != Integer.MAX_VALUE;
    }

    /**
     * Matches only when this entry has a valid network id equal to the connection's id. The
     * adapter is notified only when the entry becomes connected or stops being connected, while a
     * signal or state change during a connection just refreshes the summary.
     */
    public final void updateConnection(
            final WifiInfo info,
            final DetailedState state,
            final BaseAdapter adapter) {
        boolean updated = false;
        if (null != info && this.networkId != WifiConfiguration.INVALID_NETWORK_ID &&
                this.networkId == info.getNetworkId()) {
            if (null == this.connectionInfo) updated = true;
            // The live connection RSSI replaces any scan level.
            this.signalLevel = info.getRssi();
            this.connectionInfo = info;
            this.detailedState = state;
            refreshSummary();
        } else {
            if (null != this.connectionInfo) {
                this.connectionInfo = null;
                this.detailedState = null;
                refreshSummary();
                updated = true;
            }
        }
        if (updated && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static final String LOG_TAG = "AccessPoint";

    /**
     * WEP is tested before PSK and PSK before EAP, so a capability string mentioning both PSK and
     * EAP counts as PSK.
     */
    private static int getSecurityFromScan(final ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /**
     *  Updates the AccessPoint's level, PSK type, and summary.
     *  Returns true if updated.
     */
    public final boolean updateFromScan(
            final ScanResult result, final BaseAdapter adapter) {
        boolean updated = false;
        // A result counts as this network only if both the SSID and the derived security type
        // match; otherwise nothing changes and false is returned.
        if (this.ssid.equals(result.SSID) && this.security == getSecurityFromScan(result)) {
            // Only a stronger reading replaces the level, so the level keeps the best seen across
            // scans. The adapter is notified only when the 0–3 bucket changes.
            if (WifiManager.compareSignalLevel(result.level, this.signalLevel) > 0) {
                final int oldLevel = this.getLevel();
                this.signalLevel = result.level;
                if (this.getLevel() != oldLevel && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            if (this.security == SECURITY_PSK) this.pskType = getPskType(result);
            refreshSummary();
            updated = true;
        }
        return updated;
    }

    public final int getLevel() {
        // Returns -1 for no signal, otherwise a bucket from 0 to 3.
        if (this.signalLevel == Integer.MAX_VALUE) return -1;
        final int numLevels = 4;
        return WifiManager.calculateSignalLevel(this.signalLevel, numLevels);
    }

    public final void setIcon(final ImageView icon) {
        // With no signal the icon is cleared and no lock or open drawable is shown.
        if (this.signalLevel == Integer.MAX_VALUE) {
            icon.setImageDrawable(null);
            return;
        }
        final int lock =
                this.security != SECURITY_NONE ? R.drawable.wifi_signal_lock : R.drawable.wifi_signal_open;
        icon.setImageResource(lock);
        // The level selects how many signal bars the level-list drawable shows.
        icon.setImageLevel(getLevel());
    }

    public final String getSummary() {
        return this.summary;
    }

    /**
     * Reads a non-public field by reflection. It returns 0 when there is no config or the field
     * cannot be read.
     */
    private int getDisableReason() {
        int i = 0;
        if (this.config != null) {
            try {
                Field reason = WifiConfiguration.class.getDeclaredField("disableReason");
                reason.setAccessible(true);
                i = (int) reason.get(this.config);
            } catch (Exception e) {
                if (this.log != null) {
                    this.log.d(LOG_TAG,"Can't find disableReason() method");
                }
            }
        }
        return i;
    }

    private void updateDisableSummary() {
        try {
            int reason = getDisableReason();
            // Reason values 1 and 2 map to the temporary message and 3 to the permanent one;
            // anything else, including 0, falls through to the generic message.
            if (reason == 1 || reason == 2) {
                this.summary = this.context.getString(R.string.wifi_disabled_temporary);
                return;
            }
            if (reason == 3) {
                this.permanentlyDisabled = true;
                this.summary = this.context.getString(R.string.wifi_disabled_permanent);
                return;
            }
        } catch (Exception e) {
            //do nothing
        }
        this.summary = this.context.getString(R.string.wifi_disabled_generic);
    }

    /**
     * Precedence: a disabled config first, then out of range, then connection status, and finally
     * composed remembered, secured and WPS text. permanentlyDisabled is reset first so that only
     * updateDisableSummary can set it again.
     */
    private void refreshSummary() {
        this.permanentlyDisabled = false;
        this.errorSsid = this.getErrorSsidValue();
        if (null != this.config && this.config.status == WifiConfiguration.Status.DISABLED) {
            updateDisableSummary();
            return;
        }
        if (this.signalLevel == Integer.MAX_VALUE) {
            this.summary = this.context.getString(R.string.wifi_not_in_range);
            return;
        }
        if (this.hasDetailedState()) {
            this.summary = getStateSummary(null, this.detailedState);
            return;
        }
        final StringBuilder builder = new StringBuilder();
        if (null != this.config) {
            builder.append(this.context.getString(R.string.wifi_remembered));
        }
        if (this.security != SECURITY_NONE) {
            // A first-item or second-item format is chosen by whether text already precedes it.
            // For example, a remembered WPA2 network uses the second-item format.
            final String secString = builder.length() == 0 ?
                    this.context.getString(R.string.wifi_secured_first_item) :
                    this.context.getString(R.string.wifi_secured_second_item);
            builder.append(String.format(secString, this.getSecurityString()));
        }
        // The WPS hint appears only for networks without a configuration.
        if (null == this.config && this.wpsSupported) {
            if (builder.length() == 0) {
                builder.append(this.context.getString(R.string.wifi_wps_available_first_item));
            } else {
                builder.append(this.context.getString(R.string.wifi_wps_available_second_item));
            }
        }
        this.summary = builder.toString();
    }

    /**
     * Returns "" when the stored error SSID equals this SSID with quotes ignored, and null
     * otherwise. The check runs only when checkErrors is set and a connection state is known.
     */
    private String getErrorSsidValue() {
        String errorSsidValue = null;
        if (checkErrors && hasDetailedState()) {
            String unquoted = unquote(getPreference(KEY_WIFI_ERROR_SSID));
            if (!TextUtils.isEmpty(unquoted)) {
                if (unquoted.equals(unquote(ssid))) {
                    errorSsidValue = "";
                }
            }
        }
        return errorSsidValue;
    }

    private static String unquote(final String string) {
        if (!TextUtils.isEmpty(string)) {
            // Requires a length above 2, so "\"\"" is returned unchanged.
            if (string.startsWith("\"") && string.endsWith("\"")) {
                if (2 < string.length()) {
                    return string.substring(1, string.length() - 1);
                }
            }
        }
        return string;
    }

    private String getStateSummary(
            final String wpsNameAndPasswordText, final DetailedState state) {
        final String[] formats =
                this.context.getResources().getStringArray(R.array.wifi_status);
        // Status formats are indexed by the DetailedState ordinal; a missing or empty entry yields
        // an empty summary.
        final int index = state.ordinal();
        final String fmt = index < formats.length && formats[index].length() != 0 ?
                formats[state.ordinal()]: "";
        return String.format(fmt, wpsNameAndPasswordText);
    }

    public static String quote(final String string) {
        return "\"" + string + "\"";
    }

    private String getPreference(final String key) {
        if (null != this.preferences) return this.preferences.getString(key, "");
        return "";
    }

    /**
     * Only open networks are allowed, and any other type throws IllegalStateException. An existing
     * configuration is kept, and a new one gets the quoted SSID with no key management.
     */
    public final void createWifiConfig() {
        if (this.security != SECURITY_NONE) throw new IllegalStateException();
        if (null != this.config) return;
        this.config = new WifiConfiguration();
        this.config.SSID = AccessPoint.quote(this.ssid);
        this.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }

    public final int getSecurityCode() {
        return this.security;
    }
}
