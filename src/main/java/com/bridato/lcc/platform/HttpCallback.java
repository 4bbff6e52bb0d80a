package com.bridato.lcc.platform;

/**
 * Receives an HTTP response (any status), or the failure to get one.
 */
public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onError(Throwable throwable);
}
