package com.minonia.android.transport.http;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

/**
 * Makes the app's ConnectionClient.
 */
public class ConnectionClientFactory {

    private final Log log;
    private final NetworkStatusProvider networkStatusProvider;
    private final HttpRequestHelper httpRequestHelper;

    public ConnectionClientFactory(Log log, NetworkStatusProvider networkStatusProvider, HttpRequestHelper httpRequestHelper) {
        this.log = log;
        this.networkStatusProvider = networkStatusProvider;
        this.httpRequestHelper = httpRequestHelper;
    }

    public ConnectionClient create() {
        return new ConnectionClient(log, networkStatusProvider, httpRequestHelper);
    }
}
