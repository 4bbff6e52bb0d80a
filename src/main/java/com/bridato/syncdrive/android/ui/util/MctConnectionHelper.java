package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Rates the Wi-Fi networks a transfer may use by the interference around them: for each SSID
 * of the list, the networks of the last scan on an overlapping channel (less than 20 MHz apart)
 * are counted. InterferenceQoE is 100 for a free channel and drops by 10 for each such network,
 * and by 5 more for each one that is heard louder; -1 when the SSID is not in the scan.
 */
public final class MctConnectionHelper {

    private static final int OVERLAP_MHZ = 20;

    private MctConnectionHelper() {
    }

    public static JSONArray analyzeConnections(Context context, List<String> ssids) {
        JSONArray result = new JSONArray();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scan = wifiManager == null ? null : wifiManager.getScanResults();
        for (String ssid : ssids) {
            ScanResult own = null;
            if (scan != null && ssid != null) {
                for (ScanResult sr : scan) {
                    if (ssid.equals(sr.SSID) || ("\"" + sr.SSID + "\"").equals(ssid)) {
                        own = sr;
                        break;
                    }
                }
            }
            int qoe = -1;
            int overlapping = 0;
            if (own != null) {
                qoe = 100;
                for (ScanResult sr : scan) {
                    if (sr != own && Math.abs(sr.frequency - own.frequency) < OVERLAP_MHZ) {
                        overlapping++;
                        qoe -= sr.level > own.level ? 15 : 10;
                    }
                }
                qoe = Math.max(qoe, 0);
            }
            try {
                JSONObject item = new JSONObject();
                item.put("Ssid", ssid);
                item.put("InterferenceQoE", qoe);
                item.put("OverlappingNetworks", overlapping);
                if (own != null) {
                    item.put("Frequency", own.frequency);
                    item.put("Level", own.level);
                }
                result.put(item);
            } catch (JSONException e) {
                // keys and values are never null here
            }
        }
        return result;
    }
}
