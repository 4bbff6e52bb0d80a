package com.bridato.lcc;

import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTException;

import java.io.InputStream;

/**
 * A failed LCCOperation: the server's status, headers and decoded error object (or its raw body).
 */
public class LCCException extends Exception {
    private int statusCode;
    private KeyValuePair[] headers;
    private Object object;
    private InputStream inputStream;

    public LCCException(RESTException e) {
        this(e.getStatusCode(), e.getHeaders(), e.getObject(), e.getInputStream(), e.getCause());
    }

    public LCCException(int statusCode, KeyValuePair[] headers, Object object, InputStream inputStream, Throwable cause) {
        super("HTTP " + statusCode + (object != null ? ": " + object : ""), cause);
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
