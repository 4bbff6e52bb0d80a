/*
 * Runs requests through the inherited DefaultHttpClient execute. When asked, it also passes each
 * request and response to HttpRequestHelper, so that 401 and 403 replies reach the authentication
 * error handling. IOExceptions are logged and rethrown unchanged, which leaves retrying to the
 * caller. An OutOfMemoryError is instead caught, followed by a garbage collection request and a
 * pause, for up to three attempts in all. After the third such error the method returns null
 * rather than throwing.
 */
package com.minonia.android.transport.http;

import android.os.SystemClock;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public abstract class DefaultHttpClientWrapper extends DefaultHttpClient implements HttpClient
{
    private final Log log;
    private final NetworkStatusProvider networkStatusProvider;
    private final HttpRequestHelper requestHelper;

    public DefaultHttpClientWrapper(ClientConnectionManager connectionManager, HttpParams params, NetworkStatusProvider networkStatusProvider, Log log, HttpRequestHelper requestHelper)
    {
        super(connectionManager, params);
        this.networkStatusProvider = networkStatusProvider;
        this.log = log;
        this.requestHelper = requestHelper;
    }

    /**
     * The result is a response, a rethrown IOException, or null once all three attempts have hit
     * an OutOfMemoryError, so callers must handle null.
     */
    final HttpResponse executeWrapper(HttpHost httpHost, org.apache.http.HttpRequest httpRequest, boolean checkAuthResponse)
            throws IOException {
        int i = 0;
        // Retries only after running out of memory
        while (i < 3) {
            HttpResponse response;
            try {
                response = super.execute(httpHost, httpRequest);
                if (checkAuthResponse) {
                    // The auth check runs on the response before it is returned, and the response
                    // body has not been read at that point.
                    requestHelper.checkForAuthenticationError(httpRequest, response);
                }
                return response;
            } catch (IOException e) {
                log.debug("DefaultHttpClientWrapper", "network is not available");
                throw e;
            }
            catch (OutOfMemoryError e) {
                log.error("DefaultHttpClientWrapper", "executeWrapper(HttpHost, HttpRequest): failed, printing stacktrace");
                e.printStackTrace();
                System.gc();
                // With three attempts, each pausing 9000 ms, up to 27 s pass before null is
                // returned.
                SystemClock.sleep(9000L);
                i++;
            }
        }
        log.error("DefaultHttpClientWrapper", "executeWrapper(HttpHost, HttpRequest) ultimately failed, returning null");
        return null;
    }
}
