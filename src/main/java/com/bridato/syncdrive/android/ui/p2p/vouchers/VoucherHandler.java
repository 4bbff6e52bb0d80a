/*
 * Checks a voucher code by sending an HTTP GET to the server URL held in resources, with the code
 * as the last path segment, and turns the response into an integer result code. Each accepted code
 * gets a use count in a static map shared by every instance. The map is written to vouchers.dat in
 * the app cache directory by Java serialization after each success, and loadCache reads it back. A
 * handler built without an HttpRequest returns -10 for any non-empty code and sends no request.
 */
package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VoucherHandler {

    private static final String TAG = "VoucherHandler";
    private final HttpRequest httpRequest;

    /**
     * Static, so counts outlive the activity that created the handler; loadCache replaces the
     * whole map.
     */
    static Map<String, Integer> voucherCache = new HashMap<>();

    private Log log;
    private Context context;

    public VoucherHandler(final Context ctx, final Log logger, final HttpRequest httpReq) {
        context = ctx;
        log = logger;
        httpRequest = httpReq;
    }

    public VoucherHandler(final Context ctx, final Log logger) {
        context = ctx;
        log = logger;

        httpRequest = null;
    }

    public final boolean isServerUrlSet()
    {
        // True when the mct_voucher_server_url string resource is non-empty.
        return !TextUtils.isEmpty(context.getString(R.string.mct_voucher_server_url));
    }

    /**
     * Returns 0 for a valid code, -12 for an empty code, -10 when the request fails or the code is unknown,
     * -11 when the local cache cannot be updated, otherwise the HTTP status code.
     */
    public final int validateVoucher(String relayId) {
        Map<String, String> query = new HashMap<>();
        query.put("output", "json");

        if (TextUtils.isEmpty(relayId)) {
            return -12;
        }

        // -10 remains the result for a thrown request and for a 404; only a 200 or some other
        // status replaces it.
        int iResult = -10;
        if (httpRequest != null) {
            HttpResponseData hrd;
            try {
                String sServerUrl = context.getString(R.string.mct_voucher_server_url);
                // With the single "output" parameter, the URL ends in "/<code>?output=json", with
                // the code appended as given.
                String sURL = sServerUrl + "/" + relayId + buildQueryString(query);
                log.d(TAG, "isValid url: %s", sURL);
                HttpRequestData req = new HttpRequestData(sURL);
                hrd = httpRequest.get(req);
            }
            catch(Exception e) {
                // Any exception while building the URL or making the request, such as a network
                // failure, yields -10.
                return iResult;
            }
            if (hrd.getStatusCode() == 200) {
                // Preset so that an exception during the cache update below returns -11 instead of
                // 0.
                iResult = -11;
                try {
                    if (!voucherCache.containsKey(relayId)) {
                        // A code seen for the first time starts at 2, so its first success stores
                        // 1 and its second stores 0.
                        voucherCache.put(relayId, 2);
                    }
                    // count down the remaining uses of this code
                    int iCount = voucherCache.get(relayId) - 1;
                    voucherCache.remove(relayId);
                    voucherCache.put(relayId, iCount);
                    saveCache();
                    return 0;
                }
                catch (Exception e) {
                }
            }
            else if (hrd.getStatusCode() != 404) {
                // Any status other than 200 or 404, for example 500, is returned unchanged.
                iResult = hrd.getStatusCode();
            }
            log.d(TAG, "isValid iResult: %d", iResult);
        }

        return iResult;
    }

    private void saveCache() {
        // Overwrites the file with the whole map each time. Failures are ignored, so a successful
        // validation still returns 0.
        File file = new File(context.getCacheDir(),"vouchers.dat");
        try {
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file));
            os.writeObject(voucherCache);
            os.flush();
            os.close();
        } catch (Exception e) {
            // do nothing
        }
    }

    public final void loadCache() {
        File file = new File(context.getCacheDir(),"vouchers.dat");
        try {
            ObjectInputStream is = new ObjectInputStream(new FileInputStream(file));
            // The in-memory map is replaced only when the file opens, reads and casts without
            // error; a missing or unreadable file leaves the current map in place.
            voucherCache = (Map<String, Integer>) is.readObject();
            is.close();
        } catch (Exception e) {
            // do nothing
        }
    }

    public static boolean isCacheEmpty() {
        // A null map counts as empty.
        if (voucherCache != null) {
            return voucherCache.isEmpty();
        }
        return true;
    }

    /**
     * Joins the pairs that have no null entry, key or value as key=value, with ? before the first
     * and & before the rest. Values are URL-encoded as UTF-8, keys are not. An empty map gives an
     * empty string, and the HashMap's iteration order sets the order of the pairs.
     */
    private static String buildQueryString(Map<String, String> queryParams) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            if (entry == null || entry.getKey() == null
                    || entry.getValue() == null) {
                continue;
            }
            if (first) {
                encodedParams.append("?");
                first = false;
            } else {
                encodedParams.append("&");
            }
            encodedParams.append(entry.getKey().toString());
            encodedParams.append("=");
            encodedParams.append(URLEncoder.encode(entry.getValue()
                    .toString(), "UTF-8"));
        }
        return encodedParams.toString();
    }
}
