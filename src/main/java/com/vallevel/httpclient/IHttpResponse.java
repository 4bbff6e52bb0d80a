package com.vallevel.httpclient;

import java.io.InputStream;
import java.util.Map;

/** The answer to an IHttpClient request. */
public interface IHttpResponse {

    int getStatusCode();

    InputStream getBody();

    Map<String, String> getResponseHeaders();

    void close();
}
