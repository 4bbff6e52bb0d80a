/*
 * Routes traffic for one host over the mobile high-priority (HIPRI) network and later releases it,
 * reaching hidden ConnectivityManager methods through reflection. forceMobileConnectionForAddress
 * enables the HIPRI feature and resolves the host of a URL to a packed IPv4 int through
 * extractAddressFromUrl, lookupHost and getHostAddress. It then polls once per second until HIPRI
 * is connected, asks for a route and records the mobile subtype as a label. The outcome lives in
 * two fields that the getters read: _isForceMobile and _networkType. restoreDefaultConnection
 * undoes a force call by stopping the feature and clearing both fields.
 */
package com.vallevel.tools.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Network3GTools
{
    private static final String TAG = "Network3GTools - ";

    /**
     * Because of the && false this is false whatever CoreConfig.DEBUG holds, so every log it
     * guards is skipped.
     */
    private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;

    /**
     * True when the last force call ended with a granted route, or when restoreDefaultConnection
     * could not stop the feature; each force call resets it to false first.
     */
    private boolean _isForceMobile = false;

    /**
     * Subtype label from the last force call that reached the subtype switch; empty until then and
     * again after a successful restore.
     */
    private String _networkType = "";

    /**
     * Can be null when the service lookup gives none; both public actions check it first and give
     * up.
     */
    private ConnectivityManager _connectivityManager = null;

    public Network3GTools(Context ctxt)
    {
        _isForceMobile = false;
        // ctxt must be non-null; only the connectivity service is kept, not the context.
        _connectivityManager = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isForceMobileConnection()
    {
        if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, TAG + "isForceMobileConnection : " + _isForceMobile);

        return _isForceMobile;
    }

    public String getNetWorkType()
    {
        if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, TAG + "getNetWorkType : " + _networkType);

        return _networkType;
    }

    private static String extractAddressFromUrl(String urlString)
    {
        String host = urlString;
        int prefix = host.indexOf("://");

        // The strict 0 < prefix leaves a leading "://" at index 0 in place, so its ':' then cuts
        // the host down to an empty string.
        if (0 < prefix)
            host = host.substring(prefix + 3);

        int port = host.indexOf(':');

        if (0 <= port)
            host = host.substring(0, port);

        int path = host.indexOf('/');

        if (0 <= path)
            host = host.substring(0, path);

        int query = host.indexOf('?');

        if (0 <= query)
            host = host.substring(0, query);

        return host;
    }

    private static int lookupHost(String hostname)
    {
        InetAddress inetAddress;

        try
        {
            // May block on a DNS lookup; an unresolvable name returns -1 instead of throwing.
            inetAddress = InetAddress.getByName(hostname);
        }
        catch (UnknownHostException e)
        {
            return -1;
        }

        byte[] addrBytes;
        int addr;
        addrBytes = inetAddress.getAddress();
        addr = ((addrBytes[3] & 0xff) << 24)
               | ((addrBytes[2] & 0xff) << 16)
               | ((addrBytes[1] & 0xff) << 8)
               | (addrBytes[0] & 0xff);
        return addr;
    }

    private static int getHostAddress(String srcUrl)
    {
        String destinationAddress = extractAddressFromUrl(srcUrl);
        if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, TAG + "Source address: " + srcUrl + " host address to route: " + destinationAddress);
        // An empty host, as from an input that starts with "://", falls back to resolving the
        // whole input string.
        if (TextUtils.isEmpty(destinationAddress))
            destinationAddress = srcUrl;

        int hostAddress = lookupHost(destinationAddress);
        // -1 is the only failure signal passed up, and the caller still uses it as the route
        // address.
        if (-1 == hostAddress)
        {
            if (CoreConfig.DEBUG)
                Log.w(CoreConfig.serviceName, TAG + "Wrong host address transformation");
            return -1;
        }

        return hostAddress;
    }

    public void forceMobileConnectionForAddress(String address)
    {
        forceMobileConnectionForAddress(address, 60);
    }

    /**
     * Blocks the calling thread: besides the DNS lookup it sleeps one second per poll, for up to
     * maxWaitTimeBeforeRetry polls, so the one-argument overload can wait about 60 seconds.
     * Failures are logged and never thrown; afterwards isForceMobileConnection and getNetWorkType
     * report the result.
     */
    public void forceMobileConnectionForAddress(String address, int maxWaitTimeBeforeRetry)
    {
        if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress : " + address);

        // Cleared first so that any early return below leaves the flag false.
        _isForceMobile = false;

        if (_connectivityManager == null)
        {
            Log.e(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress ConnectivityManager is null, cannot try to force a mobile connection");
            _isForceMobile = false;
            return;
        }

        try
        {
            NetworkInfo networkInfo = _connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
            if (networkInfo == null)
            {
                Log.e(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress NetworkInfo is null, cannot try to force a mobile connection");
                _isForceMobile = false;
                return;
            }

            NetworkInfo.State state = networkInfo.getState();
            if (LOCAL_DEBUG)
            {
                Log.d(CoreConfig.serviceName, TAG + "TYPE_MOBILE_HIPRI network state: " + state);
            }

            // A HIPRI link that is already up or coming up counts as forced even before the enable
            // request is made.
            if (state.compareTo(NetworkInfo.State.CONNECTED) == 0 ||
                state.compareTo(NetworkInfo.State.CONNECTING) == 0)
            {
                _isForceMobile = true;
            }

            // Set to -1 if the reflective call throws, and is then handled as a failure below.
            int resultEnable = 0;
            try
            {
                // the method is called through reflection
                Class<?> cmClass = _connectivityManager.getClass();
                Method method = cmClass.getMethod("startUsingNetworkFeature", int.class, String.class);
                // Requests the feature on network type 0 (ConnectivityManager.TYPE_MOBILE) under
                // the name "enableHIPRI"; the int result sets the flag below.
                Integer result = (Integer) method.invoke(_connectivityManager, 0, "enableHIPRI");
                resultEnable = result.intValue();
            }
            catch (Exception e)
            {
                // did not work, nothing was enabled
                resultEnable = -1;
            }
            if (LOCAL_DEBUG)
                Log.d(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress startUsingNetworkFeature for enableHIPRI result: " + resultEnable);

            // A result of -1 clears the flag and 0 sets it; any other value keeps the flag from
            // the state check. None of these stops the method, which still resolves the host,
            // waits and asks for the route.
            if (-1 == resultEnable)
            {
                if (CoreConfig.DEBUG)
                    Log.w(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress: startUsingNetworkFeature() failed");

                _isForceMobile = false;
            }
            if (resultEnable == 0)
            {
                if (CoreConfig.DEBUG)
                    Log.w(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress: startUsingNetworkFeature's result value is 0, the HIPRI connection is already avalable");

                _isForceMobile = true;
            }

            // Resolved after the enable request; a failed lookup leaves addr at -1, which is still
            // passed to requestRouteToHost.
            int addr = getHostAddress(address);
            if (LOCAL_DEBUG)
                Log.d(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress host address transformation = " + addr);

            int attempt = 0;
            while (attempt < maxWaitTimeBeforeRetry)
            {
                // Wait for the connection to be set, one second per attempt;
                // once connected, wait one more second before leaving the loop

                if (_connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().compareTo(NetworkInfo.State.CONNECTED) == 0)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    break;
                }
                else
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt while not yet connected ends the wait early; the route is
                        // still requested below.
                        break;
                    }
                }

                attempt++;
            }

            // keeps the current state if the request cannot be made
            boolean requestRouteToHost = _isForceMobile;
            try
            {
                // the method is called through reflection
                Class<?> cmClass = _connectivityManager.getClass();
                Method method = cmClass.getMethod("requestRouteToHost", int.class, int.class);
                // Asks for the route to addr over TYPE_MOBILE_HIPRI; the Boolean result replaces
                // the seeded value.
                Boolean result = (Boolean) method.invoke(_connectivityManager, ConnectivityManager.TYPE_MOBILE_HIPRI, addr);
                requestRouteToHost = result.booleanValue();
            }
            catch (Exception e)
            {
                // did not work
            }
            if (LOCAL_DEBUG)
                Log.d(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress requestRouteToHost result: " + requestRouteToHost);

            if (!requestRouteToHost)
            {
                if (CoreConfig.DEBUG)
                    Log.w(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress: requestRouteToHost() failed");
            }

            // This overrides every earlier decision: the flag ends true only when the route call
            // returned true, or when it threw while the flag was already true.
            _isForceMobile = requestRouteToHost;
            // Subtype comes from the NetworkInfo fetched before the enable request and is not
            // re-queried after the wait.
            int type = networkInfo.getSubtype();
            switch (type)
            {
            // HSDPA, UMTS, HSPA, HSUPA and HSPAP all fall through to the "3g" label.
            case TelephonyManager.NETWORK_TYPE_HSDPA:

            case TelephonyManager.NETWORK_TYPE_UMTS:

            case TelephonyManager.NETWORK_TYPE_HSPA:

            case TelephonyManager.NETWORK_TYPE_HSUPA:

            case TelephonyManager.NETWORK_TYPE_HSPAP:

                _networkType = "3g";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                _networkType = "edge";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                _networkType = "gprs";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                _networkType = "cdma";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                _networkType = "4g";
                break;
            // Any subtype not listed above gets the fallback label and a debug warning.
            default:
                _networkType = "unknwown";
                if (CoreConfig.DEBUG)
                    Log.w(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress: unknown mobile subtype = " + networkInfo.getSubtype());
            }
        }
        catch (Exception e)
        {
            // Any exception from the steps above lands here; the fields keep whatever was set
            // before it, and _networkType may still hold an earlier label.
            Log.e(CoreConfig.serviceName, TAG + "forceMobileConnectionForAddress: exception ", e);
        }

    }

    /**
     * Returns false only when there is no ConnectivityManager or the stop call returns -1.
     */
    public boolean restoreDefaultConnection()
    {
        if (_connectivityManager == null)
        {
            Log.e(CoreConfig.serviceName, TAG + "restoreDefaultConnection ConnectivityManager is null, cannot try to force a mobile connection");
            return false;
        }

        _isForceMobile = false;

        // A reflective failure leaves result at 0, so it is reported as success.
        int result = 0;
        try
        {
            // the method is called through reflection
            Class<?> cmClass = _connectivityManager.getClass();
            Method method = cmClass.getMethod("stopUsingNetworkFeature", int.class, String.class);
            // Releases the same type-0 "enableHIPRI" feature that the force call requested.
            Integer value = (Integer) method.invoke(_connectivityManager, 0, "enableHIPRI");
            result = value.intValue();
        }
        catch (Exception e)
        {
            // did not work so we keep 0
        }
        if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, TAG + "restoreDefaultConnection for enableHIPRI result: " + result);

        // On -1 the flag is set back to true and _networkType is kept, so the getters go on
        // reporting the forced state.
        if (result == -1)
        {
            Log.e(CoreConfig.serviceName, TAG + "restoreDefaultConnection stopUsingNetworkFeature failed");
            _isForceMobile = true;
            return false;
        }
        _networkType = "";
        return true;
    }
}
