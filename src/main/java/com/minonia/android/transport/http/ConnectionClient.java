package com.minonia.android.transport.http;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.security.KeyStore;

/**
 * The app's HTTP client: plain HTTP, and HTTPS through the TLS socket factory with SNI, over a
 * thread-safe connection pool.
 */
public class ConnectionClient extends DefaultHttpClientWrapper {

    private static final int CONNECTION_TIMEOUT = 30000;

    final Log log;

    public ConnectionClient(Log log, NetworkStatusProvider networkStatusProvider, HttpRequestHelper requestHelper) {
        this(new SchemeRegistry(), createParams(), log, networkStatusProvider, requestHelper);
    }

    private ConnectionClient(SchemeRegistry registry, HttpParams params, Log log, NetworkStatusProvider networkStatusProvider, HttpRequestHelper requestHelper) {
        super(new ThreadSafeClientConnManager(params, registry), params, networkStatusProvider, log, requestHelper);
        this.log = log;
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            registry.register(new Scheme("https", new ConnectionClient$TlsSniSocketFactory(this, (KeyStore) null), 443));
        } catch (Exception e) {
            log.e("ConnectionClient", "https is not available: %s", e, e.getMessage());
        }
    }

    private static HttpParams createParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
        return params;
    }
}
