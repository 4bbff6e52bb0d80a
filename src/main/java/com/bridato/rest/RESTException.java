package com.bridato.rest;

import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

/**
 * A failed REST request: a status of 400 or more, an unexpected content type, a decoded error body
 * or a failure while reading; it carries what was read of the response.
 */
public class RESTException extends Exception {
    private int statusCode;
    private KeyValuePair[] headers;
    private Object object;
    private InputStream inputStream;

    public RESTException(RESTResponse response, Throwable cause) {
        this(response.getStatusCode(), response.getHeaders(), response.getObject(), response.getInputStream(), cause);
    }

    public RESTException(int statusCode, KeyValuePair[] headers, Object object, InputStream inputStream, Throwable cause) {
        super("HTTP " + statusCode, cause);
        this.statusCode = statusCode;
        this.headers = headers;
        this.object = object;
        this.inputStream = inputStream;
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

    public InputStream getInputStream() {
        return inputStream;
    }
}
