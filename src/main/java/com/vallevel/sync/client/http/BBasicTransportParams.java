/*
 * Holds the transport settings a connection reads: timeouts, retry count, extra headers, user
 * agent, content type, credentials and cookie behaviour, with defaults set in the constructor.
 * Cookies live in a BCookiesManager. releaseCookies reloads the saved set, storeCookies copies it
 * into an HTTP client, and loadCookies takes the client's cookies back and saves them.
 * applyCredentials either adds a Basic Authorization entry to the headers map or registers
 * credentials with the client, depending on authType.
 */
package com.vallevel.sync.client.http;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.Base64;
import com.vallevel.tools.device.DeviceTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * BBasicTransportParams : brique de base
 */
public class BBasicTransportParams implements ITransportParams {
    protected static boolean debugLog;
    private boolean keepCookies;
    private boolean cookieSessionEnabled;
    /**
     * Number of retries sendRequest allows after the first failed attempt; setRetryCount and
     * setMaxRetries both write it.
     */
    private int retryCount;
    /**
     * Extra request headers copied by the connection. applyCredentials also writes Authorization
     * into this map, so a map given to setHeaders needs to accept puts and will carry that entry.
     */
    private Map<String, String> headers;
    private int retryLimit;
    private int retryDelay;
    private int maxAge;
    private int flags;
    /**
     * Defaults to an empty string rather than null, so the connection still sends a user-agent
     * header unless it is set to null.
     */
    private String userAgent;
    private boolean compressionEnabled;
    private int readTimeout;
    private int connectTimeout;
    private int socketTimeout;
    /**
     * Null keeps the connection's WBXML default content type.
     */
    private String contentType;
    /**
     * When false, a connection expecting a reply rejects an empty one.
     */
    private boolean emptyResponseAllowed;
    private boolean acceptGzip;
    private boolean retryOnError;
    private boolean cookieStoreEnabled;
    private int redirectCount;
    private String username;
    private String password;
    private String realm;
    /**
     * Holds cookies keyed by name between loads and saves.
     */
    BCookiesManager cookiesManager;
    private Map<String, String> cookieOverrides;
    /**
     * -1 when there is no session; releaseCookies resets it and loadCookies records the given one.
     */
    private int sessionId;
    private int proxyPort;
    /**
     * 0 skips credentials, 1 adds a Basic Authorization header, and 2 registers realm credentials
     * with the client; other values do nothing.
     */
    private int authType;
    private boolean gzipRequestEnabled;
    static {
        debugLog = (false && CoreConfig.DEBUG);
    }

    public BBasicTransportParams() {
        cookiesManager = new BCookiesManager();
        keepCookies = false;
        cookieSessionEnabled = false;
        retryCount = 0;
        headers = new HashMap<String, String>();
        retryLimit = -1;
        retryDelay = -1;
        maxAge = -1;
        flags = 0;
        userAgent = "";
        compressionEnabled = false;
        readTimeout = 30000;
        connectTimeout = 30000;
        socketTimeout = 60000;
        contentType = null;
        emptyResponseAllowed = false;
        acceptGzip = false;
        retryOnError = false;
        cookieStoreEnabled = false;
        redirectCount = 0;
        username = null;
        password = null;
        realm = null;
        proxyPort = -1;
        authType = 0;
        gzipRequestEnabled = false;
        cookieOverrides = null;
        sessionId = -1;
    }

    /**
     * Delegates to DeviceTools.getBuildDescription with the given text.
     */
    public static String encodeDeviceString(String s) {
        return DeviceTools.getBuildDescription(s);
    }

    public final void setKeepCookies(boolean keepCookies) {
        this.keepCookies = keepCookies;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public final void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public final void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    public final void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public final void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    public final void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public final void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
    @Override
    public final String getContentType() {
        return contentType;
    }

    @Override
    public final int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public final int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public final int getSocketTimeout() {
        return socketTimeout;
    }
    @Override
    public final boolean isKeepCookies() {
        return keepCookies;
    }

    @Override
    public final int getRetryCount() {
        return retryCount;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public final int getRetryLimit() {
        return retryLimit;
    }

    @Override
    public final int getRetryDelay() {
        return retryDelay;
    }

    @Override
    public final int getMaxAge() {
        return maxAge;
    }

    @Override
    public final int getFlags() {
        return flags;
    }

    @Override
    public final String getUserAgent() {
        return userAgent;
    }

    @Override
    public final boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    @Override
    public final boolean isEmptyResponseAllowed() {
        return emptyResponseAllowed;
    }

    @Override
    public final void setCookieOverrides(Map<String, String> cookieOverrides) {
        this.cookieOverrides = cookieOverrides;
    }

    @Override
    public final boolean isAcceptGzip() {
        return acceptGzip;
    }

    @Override
    public final boolean isRetryOnError() {
        return retryOnError;
    }

    @Override
    public final boolean isCookieStoreEnabled() {
        return cookieStoreEnabled;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    @Override
    public final void releaseCookies(Context context) {
        sessionId = -1;
        if (keepCookies || cookieSessionEnabled) {
            cookiesManager.load(context);
        }
    }

    @Override
    public final void loadCookies(Context context, DefaultHttpClient httpClient, int sessionId)
            throws BHttpException {
        this.sessionId = sessionId;
        if (keepCookies) {
            if (debugLog) {
                Log.i(CoreConfig.serviceName, (new StringBuilder("SYNC - loadCookies")).toString());
            }
            cookiesManager.cookies.clear();
            List cookies = httpClient.getCookieStore().getCookies();
            Cookie cookie;
            for (Object cookie1 : cookies) {
                cookie = (Cookie) cookie1;
                cookiesManager.cookies.put(cookie.getName(), cookie);
            }
            cookiesManager.save(context);
        }
    }

    @Override
    public final void applyCredentials(DefaultHttpClient httpClient) {
        String value = null;
        switch (authType) {
            case 0:
                return;

            case 1: // '\001'
                // Both parts must be non-empty. The header value is "Basic " plus the Base64 of
                // username, a colon and password, taking the bytes in the platform default
                // charset.
                if (username != null && username.length() > 0 && password != null && password.length() > 0) {
                    value = new String(Base64.encode((new StringBuilder()).append(username).append(":").append(password).toString().getBytes()));
                }
                if (value != null) {
                    // Goes into the shared headers map and stays there for later requests until
                    // replaced.
                    headers.put("Authorization", (new StringBuilder()).append("Basic ").append(value).toString());
                    return;
                }
                if (debugLog) {
                    Log.w(CoreConfig.serviceName, (new StringBuilder("SYNC - applyCredentials: no credentials")).toString());
                }
                return;

            case 2: // '\002'
                // Empty strings are accepted here but nulls are not. AuthScope with ANY_HOST and
                // port -1 matches any host and port for this realm.
                if (username != null && password != null && realm != null) {
                    AuthScope authScope = new AuthScope(AuthScope.ANY_HOST, -1, realm);
                    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
                    httpClient.getCredentialsProvider().setCredentials(authScope, credentials);
                    return;
                }
                // Missing credentials for type 2 are logged only when debugLog is on; either way
                // nothing is applied.
                if (debugLog) {
                    Log.e(CoreConfig.serviceName, (new StringBuilder("SYNC - applyCredentials: missing user / password")).toString());
                    return;
                }
                break;
        }
    }

    @Override
    public final void storeCookies(Context con, DefaultHttpClient httpClient) {
        // Adds the manager's cookies to the client; the connection calls this only when
        // keepCookies or cookieSessionEnabled is set.
        cookiesManager.addTo(httpClient);
    }

    public final void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    @Override
    public final boolean isGzipRequestEnabled() {
        return gzipRequestEnabled;
    }

    public final void setGzipRequestEnabled(boolean gzipRequestEnabled) {
        this.gzipRequestEnabled = gzipRequestEnabled;
    }

    @Override
    public final boolean isCookieSessionEnabled() {
        return cookieSessionEnabled;
    }

    public final void setCookieSessionEnabled(boolean cookieSessionEnabled) {
        this.cookieSessionEnabled = cookieSessionEnabled;
    }

    @Override
    public final String dumpCookies() {
        String str = "";
        Cookie cookie;
        // Lists names and values only in debug builds; otherwise returns an empty string.
        if (CoreConfig.DEBUG && cookiesManager != null && cookiesManager.cookies != null) {
            for (Object o : cookiesManager.cookies.values()) {
                cookie = (Cookie) o;
                str = (new StringBuilder(String.valueOf(str))).append(" cookie: name ").append(cookie.getName()).append(" value ").append(cookie.getValue()).toString();
            }
        }

        return str;
    }

    // Message sizes, connection timeouts and the setters the sync service applies.

    private int maxMsgSize = 16000;
    private boolean keepAlive;
    private int readBufferSize;
    private String proxyHost;
    private boolean useProxy;
    private boolean hasExternalCookies;
    private int httpClientType;

    public static String buildUserAgent(String product) {
        // Appends the device model, passed through encodeDeviceString, after the product name and
        // a space.
        return product + " " + encodeDeviceString(android.os.Build.MODEL);
    }

    public final int getConnectionRetriesNumber() {
        return retryCount;
    }

    /**
     * Both network-specific timeout getters return the single connectTimeout value; the
     * message-size getters below likewise share maxMsgSize.
     */
    public final int getConnectionTimeout3G() {
        return connectTimeout;
    }

    public final int getConnectionTimeoutWifi() {
        return connectTimeout;
    }

    public final int getMaxMsgSize3G() {
        return maxMsgSize;
    }

    public final int getMaxMsgSizeWifi() {
        return maxMsgSize;
    }

    public final int getMaxMsgSizeDefault() {
        return maxMsgSize;
    }

    public final void setMaxMsgSize(int maxMsgSize) {
        this.maxMsgSize = maxMsgSize;
    }

    public final void setConnectionTimeout(int connectionTimeout) {
        // Non-positive values are ignored, keeping the previous timeout (30000 by default);
        // setConnectTimeout has no such check.
        if (connectionTimeout > 0)
            this.connectTimeout = connectionTimeout;
    }

    public final void setSocketTimeout(int socketTimeout) {
        // Same guard for the socket timeout, whose default is 60000.
        if (socketTimeout > 0)
            this.socketTimeout = socketTimeout;
    }

    public final void setMaxRetries(int maxRetries) {
        this.retryCount = maxRetries;
    }

    public final void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public final void setReadBufferSize(int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    public final void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public final void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public final void setHasExternalCookies(boolean hasExternalCookies) {
        this.hasExternalCookies = hasExternalCookies;
    }

    public final void setCookiesEnabled(boolean cookiesEnabled) {
        // Sets cookieStoreEnabled, which is separate from keepCookies and cookieSessionEnabled,
        // the flags that gate cookie loading and storing.
        this.cookieStoreEnabled = cookiesEnabled;
    }

    public final void setLogin(String login) {
        // Alias for setUsername.
        setUsername(login);
    }

    public final void setHttpClientType(int httpClientType) {
        this.httpClientType = httpClientType;
    }
}
