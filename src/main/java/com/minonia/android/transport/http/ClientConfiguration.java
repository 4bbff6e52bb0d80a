package com.minonia.android.transport.http;

import com.minonia.util.Log;

import org.apache.http.HttpRequest;

/**
 * The headers every request of this client carries (its user agent).
 */
public class ClientConfiguration {

    private final Log log;
    private final String userAgent;

    public ClientConfiguration(Log log, String userAgent) {
        this.log = log;
        this.userAgent = userAgent;
    }

    public void addRequestHeaders(HttpRequest request) {
        if (userAgent != null && userAgent.length() > 0) {
            log.v("ClientConfiguration", "User-Agent: %s", userAgent);
            request.setHeader("User-Agent", userAgent);
        }
    }
}
