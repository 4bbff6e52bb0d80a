package com.vallevel.httpclient.impl;

/**
 * The client for systems below API 19: the same HttpURLConnection client.
 */
public class HttpClientImpl extends UrlConnectionImpl {

    public HttpClientImpl(int maxConnection, int timeout) {
        super(maxConnection, timeout);
    }
}
