package com.bridato.rest;

import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

/**
 * An HTTP response after RESTDispatcher.handleResponse: status, headers, and either the decoded
 * object or the unread body stream.
 */
public class RESTResponse {
    private int statusCode;
    private KeyValuePair[] headers;
    private Object object;
    private InputStream inputStream;

    public RESTResponse(int statusCode, KeyValuePair[] headers) {
        this(statusCode, headers, null);
    }

    public RESTResponse(int statusCode, KeyValuePair[] headers, Object object) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.object = object;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public KeyValuePair[] getHeaders() {
        return headers;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
